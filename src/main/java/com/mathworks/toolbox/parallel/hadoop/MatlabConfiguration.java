/*
 * Typed reader over a Hadoop Configuration: each getter looks up one fixed property key under a
 * common prefix and supplies a default when the key is unset. Nothing is cached; every call reads
 * the wrapped Configuration, so a value set on it later is seen by the next call. The enum getters
 * parse stored names with valueOf, and getMhlmEnvironment gathers four of the properties into one
 * object through its chained with calls.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.File;

import org.apache.hadoop.conf.Configuration;

/**
 * Typed accessor class for all Matlab-specific configuration properties.
 */
public final class MatlabConfiguration {

    /**
     * Shared with the caller, so changes made through the original object or through
     * toConfiguration show up in these getters.
     */
    private Configuration fConfiguration;

    private static final String INPUTSPLITTYPE_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.InputSplitType";

    /**
     * Defaults are stored as the constant names, so an unset key parses back to FILE or
     * INTERPRETER.
     */
    private static final String INPUTSPLITTYPE_DEFAULT_VALUE = InputSplitType.FILE.toString();

    private static final String CONFIGUREFUNCTION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ConfigureFunctionOverride";

    private static final String CONFIGUREFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateConfigure";

    private static final String MATLABENGINEMODE_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MatlabEngineMode";

    private static final String MATLABENGINEMODE_DEFAULT_VALUE = MatlabEngineMode.INTERPRETER.toString();

    private static final String MAPPERFUNCTION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MapperFunctionOverride";

    private static final String MAPPERFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateMapTask";

    private static final String REDUCERFUNCTION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ReducerFunctionOverride";

    private static final String REDUCERFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateReduceTask";

    private static final String HADOOPVERSION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.HadoopVersion";

    /**
     * Kept as text; callers compare it against strings such as "1".
     */
    private static final String HADOOPVERSION_DEFAULT_VALUE = "2";

    private static final String CLUSTER_MATLAB_ROOT_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ClusterMatlabRoot";

    private static final String CLIENT_VERSION_STRING_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ClientVersionString";

    private static final String PARENT_MATLAB_PID_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ParentMatlabPid";

    /**
     * Used when no parent process id is configured.
     */
    private static final int PARENT_MATLAB_PID_DEFAULT_VALUE = 0;

    private static final String PARENT_MATLAB_BIN_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ParentMatlabBinFolder";

    private static final String MLM_WEB_LICENSE_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MLMWebLicense";

    private static final String MLM_WEB_USER_CRED_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MLMWebUserCred";

    private static final String MLM_WEB_ID_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MLMWebId";

    private static final String MDCE_LICENSE_NUMBER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.LicenseNumber";

    private static final String DEFAULT_JOB_NAME_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.DefaultJobName";

    private static final String DEFAULT_JOB_NAME_DEFAULT_VALUE = "";

    private static final String REUSE_WORKER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ReuseWorker";

    private static final boolean REUSE_WORKER_DEFAULT_VALUE = false;

    private static final String WORKER_POOL_MANAGER_JAVA_OPTIONS_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.WorkerPoolManagerJavaOptions";

    private static final String WORKER_POOL_MANAGER_JAVA_OPTIONS_DEFAULT_VALUE = "-Xrs -Xmx512m";

    private static final String WORKER_BASE_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.WorkerBaseFolder";

    private static final String WORKER_BASE_FOLDER_DEFAULT_VALUE = "/tmp";

    private static final String WORKER_LOG_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.WorkerLogFolder";

    public MatlabConfiguration(final Configuration base) {
        assert base != null;
        fConfiguration = base;
    }

    public Configuration toConfiguration() {
        return fConfiguration;
    }

    /**
     * The stored text must match a constant name exactly, e.g. "FULLFILE"; any other text,
     * including lowercase "file", makes valueOf throw IllegalArgumentException.
     */
    public InputSplitType getInputSplitType() {
        return InputSplitType.valueOf(fConfiguration.get(INPUTSPLITTYPE_PROPERTY_NAME, INPUTSPLITTYPE_DEFAULT_VALUE));
    }

    public String getConfigureFunction() {
        return fConfiguration.get(CONFIGUREFUNCTION_PROPERTY_NAME, CONFIGUREFUNCTION_DEFAULT_VALUE);
    }

    /**
     * The same exact-name rule as getInputSplitType applies, so only INTERPRETER or LXE are
     * accepted.
     */
    public MatlabEngineMode getMatlabEngineMode() {
        return MatlabEngineMode.valueOf(fConfiguration.get(MATLABENGINEMODE_PROPERTY_NAME,
                MATLABENGINEMODE_DEFAULT_VALUE));
    }

    public String getMapperFunction() {
        return fConfiguration.get(MAPPERFUNCTION_PROPERTY_NAME, MAPPERFUNCTION_DEFAULT_VALUE);
    }

    public String getReducerFunction() {
        return fConfiguration.get(REDUCERFUNCTION_PROPERTY_NAME, REDUCERFUNCTION_DEFAULT_VALUE);
    }

    public String getHadoopVersion() {
        return fConfiguration.get(HADOOPVERSION_PROPERTY_NAME, HADOOPVERSION_DEFAULT_VALUE);
    }

    /**
     * Returns null when unset; the client version string, the bin folder and the four private
     * getters below behave the same way.
     */
    public String getClusterMatlabRoot() {
        return fConfiguration.get(CLUSTER_MATLAB_ROOT_PROPERTY_NAME, null);
    }

    public String getClientVersionString() {
        return fConfiguration.get(CLIENT_VERSION_STRING_PROPERTY_NAME, null);
    }

    /**
     * getInt falls back to 0 when the key is unset and throws NumberFormatException for
     * non-numeric text.
     */
    public int getParentMatlabPid() {
        return fConfiguration.getInt(PARENT_MATLAB_PID_PROPERTY_NAME, PARENT_MATLAB_PID_DEFAULT_VALUE);
    }

    public String getParentMatlabBinFolder() {
        return fConfiguration.get(PARENT_MATLAB_BIN_FOLDER_PROPERTY_NAME, null);
    }

    /**
     * Each with call may receive null when its key is unset.
     */
    public MhlmEnvironment getMhlmEnvironment() {
        return new MhlmEnvironment().withMLMWebLicense(this.getMLMWebLicense()).withMLMWebUserCred(
                this.getMLMWebUserCred()).withMLMWebId(this.getMLMWebId()).withLicenseNumber(this.getLicenseNumber());
    }

    private String getMLMWebLicense() {
        return fConfiguration.get(MLM_WEB_LICENSE_PROPERTY_NAME, null);
    }

    private String getMLMWebUserCred() {
        return fConfiguration.get(MLM_WEB_USER_CRED_PROPERTY_NAME, null);
    }

    private String getMLMWebId() {
        return fConfiguration.get(MLM_WEB_ID_PROPERTY_NAME, null);
    }

    private String getLicenseNumber() {
        return fConfiguration.get(MDCE_LICENSE_NUMBER_PROPERTY_NAME, null);
    }

    /**
     * An empty string when unset, so a caller using it as a fallback name can still end up with an
     * empty name.
     */
    public String getDefaultJobName() {
        return fConfiguration.get(DEFAULT_JOB_NAME_PROPERTY_NAME, DEFAULT_JOB_NAME_DEFAULT_VALUE);
    }

    /**
     * getBoolean reads "true" or "false"; when the key is unset the result is false.
     */
    public boolean shouldReuseWorker() {
        return fConfiguration.getBoolean(REUSE_WORKER_PROPERTY_NAME, REUSE_WORKER_DEFAULT_VALUE);
    }

    public String getWorkerPoolManagerJavaOptions() {
        return fConfiguration.get(WORKER_POOL_MANAGER_JAVA_OPTIONS_PROPERTY_NAME,
                WORKER_POOL_MANAGER_JAVA_OPTIONS_DEFAULT_VALUE);
    }

    /**
     * Never null, because an unset key gives /tmp.
     */
    public File getWorkerBaseFolder() {
        return new File(fConfiguration.get(WORKER_BASE_FOLDER_PROPERTY_NAME, WORKER_BASE_FOLDER_DEFAULT_VALUE));
    }

    /**
     * Unlike the base folder there is no default, so callers get null when the key is unset.
     */
    public File getWorkerLogFolder() {
        final String workerLogFolder = fConfiguration.get(WORKER_LOG_FOLDER_PROPERTY_NAME, null);
        return workerLogFolder != null ? new File(workerLogFolder) : null;
    }

    public enum InputSplitType {
        FILE, FULLFILE
    }

    public enum MatlabEngineMode {
        INTERPRETER, LXE
    }
}
