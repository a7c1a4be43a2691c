/*
 * Holds the settings for one server process, such as logging, RMI ports and names, file system and
 * cache options, gateway and web server values, and retry limits, as a mutable, serializable bean.
 * newInstance creates an instance with the field defaults, setters fill it field by field, getters
 * read the values back, and dumpToLog writes the logged fields to the log as one INFO record. No
 * setter checks its argument, so port sentinels, ranges and the worker file system mode strings
 * are rules the callers have to keep. No method synchronizes, so a value written by one thread is
 * visible to another only through some outside happens-before ordering.
 */
package com.mathworks.matlabserver.worker_config_management;

import com.mathworks.matlabserver.common.rest.RestClientConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Final and with only a private constructor, so newInstance is the only way to get an instance
 * apart from deserialization, and each new instance starts from the field initializers below.
 */
public final class MatlabServerConfigBean implements Serializable {

    /**
     * Static, so it is not part of the serialized form; dumpToLog is its only user.
     */
    private static final Logger sLogger = Logger.getLogger(MatlabServerConfigBean.class.getName());
    
    /**
     * Fixed at 1, so a stream written before fields were added still deserializes. Fields missing
     * from that stream take the Java defaults (null, 0, false) and not the initializers here,
     * because deserialization skips this class's constructor and initializers; for example,
     * enableAsyncPushForMGG would come back false instead of true.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Sentinel for a port that was never set: five RMI port fields start at it, so
     * getRMILocalWorkerPort returns -1 until setRMILocalWorkerPort runs. The web server and public
     * HTTP ports do not use it and start at 0.
     */
    public static final int INVALID_PORT = -1;

    /**
     * Initial value of matlabClientGatewayTimeout; in the milliseconds that field's comment gives,
     * 2700000 ms is 45 minutes.
     */
    public static final int DEFAULT_MCG_TIMEOUT = 2700000;
    
    /**
     * Explicitly null until setRMIName runs; dumpToLog then prints the text null for it.
     */
    private String fRMIName = null;
    private String fDCEJobManagerName;
    private String fDCEJobManagerHost;
    private boolean fIsEnableConsoleLogging = false;
    private String fLogFileName = "";
    /**
     * Default format name returned by getLogFileFormat until setLogFileFormat replaces it with any
     * string, null included.
     */
    private String fLogFileFormat = "simple";
    private String fileServiceClass;
    private String serverMountPoint;
    private String workerMountPoint;
    private boolean fileServiceLogging = false;
    private boolean uniqueFilenames = false;
    private boolean mountPermissions = false;
    private boolean disableFileSystemCacheForSharedFolders = false;
    /**
     * Initialized to true here, so the notifier is on unless a caller turns it off with
     * setEnableFilesystemExternalChangeNotifier.
     */
    private boolean enableFilesystemExternalChangeNotifier = true; /* true if the Filesystem Service should detect and send notification of external changes (e.g. GDS syncs) */

    /** configuration parameters for agent services */
    private Map<String, String> agentServicesConfig;

    /**
     * Held as an int, so the largest timeout that can be stored is Integer.MAX_VALUE ms, about
     * 24.8 days; a negative value is stored without complaint.
     */
    private int matlabClientGatewayTimeout = DEFAULT_MCG_TIMEOUT; /* maximum idle time in ms */
    private boolean isMatlabClientGateway = false; /* is this MATLAB deployment running as a MATLAB Client Gateway? */
    private boolean isMatlabClientGatewayRestartEnabled = true; /* do we restart the client gateway MATLAB after timing out? */
    private boolean RMILocalEnableWorkerRMIServer = false;        /* set to true or false, for workers exporting RMI Services or not */
    private boolean RMILocalEnableFilesystemRMIServer = false;    /* set to true or false, for Filesystems exporting RMI services or not */
    /**
     * One registry port shared by the worker, file system and gateway services; -1 means it was
     * never set.
     */
    private int RMILocalRegistryPort = INVALID_PORT;                   /* The RMI registry port used across all services. */
    private int RMILocalWorkerPort = INVALID_PORT;                         // The port where the RMI Server will export the Worker Service
    private int RMIMatlabClientGatewayPort = INVALID_PORT;                 // The RMI port for the MATLAB Client Gateway.
    private String RMILocalWorkerName;                  // The registry name for the worker service.
    private int RMILocalFileSystemPort = INVALID_PORT;        // The port where the RMI Server will export the File System Service.
    private String RMILocalFileSystemName;
    private int RMILocalFileSystemCacheManagerPort = INVALID_PORT; /* The RMI port for the file system cache manager */
    private String RMILocalFileSystemCacheManagerName;
    /**
     * Neither cache manager timing has an initializer, so both read 0 until set, and dumpToLog
     * does not append either of them.
     */
    private long cacheManagerInitialDelayMS;
    private long cacheManagerCycleTimeMS;
    /**
     * Starts at 0 like the other unset int fields; the name gives its unit, and no code here
     * converts it.
     */
    private int gdsMountTimeoutS;
    private String matlabVersion; // The target matlab version for the given client gateway.
    /**
     * Both retry limits start at 0 until their setters run; nothing here bounds them.
     */
    private int maxLoadSessionRetryCount;
    private int maxDelayBetweenLoadSessionRetriesSeconds;
    private String checkpointFileDirectory;

    private boolean enableClientGatewayWebServer = false;
    private String webServerConfigFile;
    private String workerOverridingConfigFile;
    /**
     * Both web server ports start at 0 rather than INVALID_PORT, so a caller checking whether they
     * were set has to treat 0 as unset.
     */
    private int workerGatewayWebServerPort;
    private int workerGatewayWebServerPublicPort;
    private boolean enableAutoSuggest = false;
    private boolean enableAsyncPushForMGG = true;
    private boolean enableStreamingEval = false;
    /**
     * Only default that sizes something; setCompletionMessageThreadPoolSize stores 0 or negative
     * values without a check.
     */
    private int completionMessageThreadPoolSize = 10;

    // Worker file system mode
    public static final String ufsEnabled               = "UFS-ENABLED";
    public static final String gdsEnabled               = "GDS-ENABLED";
    public static final String directGdsEnabled         = "DIRECT-GDS-ENABLED";
    public static final String nofsEnabled              = "NOFS-ENABLED";

    /**
     * Starts as the ufsEnabled constant. setWorkerFileSystemMode stores any string, so a value
     * that matches none of the four constants above is kept and logged unchanged.
     */
    private String workerFileSystemMode                 = ufsEnabled;

    // GDS
    public static final String defaultGdsEndpoint   = "https://drive-service.example/store";
    /**
     * No initializer, so it is false until set and is read through
     * shouldInvalidateStaleCacheEntriesOnly.
     */
    private boolean invalidateStaleCacheEntriesOnly;
    
    /**
     * Starts as the public default endpoint constant; setGdsEndpoint replaces it, and a null
     * argument is stored as null.
     */
    private String gdsEndpoint                          = defaultGdsEndpoint;

    public static final String defaultGdsMountCommand = "/opt/mlsedu/scripts/worker/mount_gds_for_user.sh";
    /**
     * Starts true, so isLargeFileSupportDisabled reports the feature as disabled until a caller
     * sets false.
     */
    private boolean largeFileSupportDisabled            = true;
    /**
     * 0 until set; the bean passes the value through without interpreting it.
     */
    private int gdsPollForChangeIntervalInSeconds       = 0;
    /**
     * Starts as the public default script path; setGdsMountCommand may replace it with any string.
     */
    private String gdsMountCommand                      = defaultGdsMountCommand;
    private boolean useGdsAsyncVersioning               = true;

    public static final String defaultMatlabRootDirectory = "/opt/mlsedu/matlab/latest";
    /**
     * Starts as defaultMatlabRootDirectory and changes only through setMatlabRootDirectory.
     */
    private String matlabRootDirectory                  = defaultMatlabRootDirectory;

    // MRM
    private String mrmApiEndpoint;
    /**
     * Part of the serialized form, so serializing a bean that holds a non-null config needs
     * RestClientConfig to be serializable.
     */
    private RestClientConfig mrmRestClientConfig;

    /**
     * -1 until setWorkerHeartbeatIntervalSec runs; like mvmEvalRequestTimeout below, it keeps -1
     * as its unset value, unlike the other ints.
     */
    private int workerheartbeatIntervalSec = -1;

    private long mvmEvalRequestTimeout = -1;

    /**
     * Explicitly null; dumpToLog prints null until setHostIpAddress stores a value.
     */
    private String hostIpAddress = null;

    private int httpMatlabClientGatewayPublicPort;
    private String filesystemExternalChangeNotificationChannel;
    /**
     * Both lists are null until set and keep the caller's list object itself, so later changes to
     * that list show through the getters; serializing them needs the list implementation to be
     * serializable.
     */
    private List<String> externalChangeListenerIgnoredPaths;
    private List<String> externalChangeListenerTopics;
    /**
     * long with no initializer, so 0 until setExternalChangeLoopbackPrecision runs.
     */
    private long externalChangeLoopbackPrecision;

    /**
     * false until set; it is read through isFastSessiobSaveEnabled.
     */
    private boolean enableFastSessionSave;

    /**
     * Private constructor, use newInstance
     */
    private MatlabServerConfigBean() {
    }

    /**
     * Each call returns a new, independent instance holding the defaults above; nothing is cached
     * or shared between calls.
     */
    public static MatlabServerConfigBean newInstance() {
        return new MatlabServerConfigBean();
    }

    /**
     * Stores the value as given: zero or negative timeouts are not rejected.
     */
    public void setMatlabClientGatewayTimeout(int timeout) {
        this.matlabClientGatewayTimeout = timeout;
    }
    public int getMatlabClientGatewayTimeout() {
        return this.matlabClientGatewayTimeout;
    }


    public void setIsMatlabClientGateway(boolean value) {
        this.isMatlabClientGateway = value;
    }
    public boolean isMatlabClientGateway() {
        return this.isMatlabClientGateway;
    }


    /**
     * Defaults to true in the field, so callers only need this to turn the restart off.
     */
    public void setIsMatlabClientGatewayRestartEnabled(boolean value) {
        this.isMatlabClientGatewayRestartEnabled = value;
    }
    public boolean isMatlabClientGatewayRestartEnabled() {
        return this.isMatlabClientGatewayRestartEnabled;
    }


    /**
     * Accepts any string or null; getMatlabVersion returns exactly what was stored here.
     */
    public void setMatlabVersion(String version) {
        this.matlabVersion = version;
    }
    public String getMatlabVersion() {
        return this.matlabVersion;
    }


    /**
     * Any string is accepted; no check matches it against known formats.
     */
    public void setLogFileFormat(String format) {
        this.fLogFileFormat = format;
    }

    public String getLogFileFormat() {
        return this.fLogFileFormat;
    }


    public void setIsEnableConsoleLogging(boolean enable) {
        this.fIsEnableConsoleLogging = enable;
    }

    public boolean isEnableConsoleLogging() {
        return this.fIsEnableConsoleLogging;
    }


    /**
     * Replaces the initial value; null is stored as given and returned by getLogFileName.
     */
    public void setLogFileName(String fileName) {
        this.fLogFileName = fileName;
    }

    public String getLogFileName() {
        return this.fLogFileName;
    }


    public void setRMIName(String name) {
        this.fRMIName = name;
    }
    
    public String getRMIName() {
        return this.fRMIName;
    }

    public String getDCEJobManagerName() {
        return fDCEJobManagerName;
    }

    /**
     * Plain assignment; the name and the host below are set independently and are never checked
     * against each other.
     */
    public void setDCEJobManagerName(String name) {
        fDCEJobManagerName = name;
    }

    public String getDCEJobManagerHost() {
        return fDCEJobManagerHost;
    }

    public void setDCEJobManagerHost(String host) {
        fDCEJobManagerHost = host;
    }

	public boolean isEnableAutoSuggest() {
		return enableAutoSuggest;
	}

	public void setEnableAutoSuggest(boolean enableAutoSuggest) {
		this.enableAutoSuggest = enableAutoSuggest;
	}

    public String getWorkerMountPoint() {
        return this.workerMountPoint;
    }

    public void setWorkerMountPoint(String workerMountPoint) {
        this.workerMountPoint = workerMountPoint;
    }


    public String getServerMountPoint() {
        return this.serverMountPoint;
    }

    public void setServerMountPoint(String serverMountPoint) {
        this.serverMountPoint = serverMountPoint;
    }


    public String getFileServiceClass() {
        return this.fileServiceClass;
    }

    public void setFileServiceClass(String fileServiceClass) {
        this.fileServiceClass = fileServiceClass;
    }


    public boolean isFileServiceLogging() {
        return this.fileServiceLogging;
    }

    public void setFileServiceLogging(boolean fileServiceLogging) {
        this.fileServiceLogging = fileServiceLogging;
    }

    /**
     * A result equal to INVALID_PORT means no value was stored through setRMILocalRegistryPort.
     */
    public int getRMILocalRegistryPort() {
      return this.RMILocalRegistryPort;
    }

    /**
     * No range check, so negative values or values above 65535 are kept as given.
     */
    public void setRMILocalRegistryPort(int RMILocalRegistryPort) {
      this.RMILocalRegistryPort = RMILocalRegistryPort;
    }

    public int getRMILocalWorkerPort() {
      return this.RMILocalWorkerPort;
    }

    public void setRMILocalWorkerPort(int RMILocalWorkerPort) {
      this.RMILocalWorkerPort = RMILocalWorkerPort;
    }

    public int getRMIMatlabClientGatewayPort() {
        return this.RMIMatlabClientGatewayPort;
    }

    /**
     * Stores the argument unchanged; this port also starts at INVALID_PORT.
     */
    public void setRMIMatlabClientGatewayPort(int RMIMatlabClientGatewayPortArg) {
        this.RMIMatlabClientGatewayPort = RMIMatlabClientGatewayPortArg;
    }

    public String getRMILocalWorkerName() {
      return this.RMILocalWorkerName;
    }

    public void setRMILocalWorkerName(String RMILocalWorkerName) {
      this.RMILocalWorkerName = RMILocalWorkerName;
    }

    public int getRMILocalFileSystemPort() {
      return this.RMILocalFileSystemPort;
    }

    /**
     * Works like the other RMI port setters: the value is stored as given, and INVALID_PORT can be
     * written back to mark it unset.
     */
    public void setRMILocalFileSystemPort(int RMILocalFileSystemPort) {
      this.RMILocalFileSystemPort = RMILocalFileSystemPort;
    }

    public String getRMILocalFileSystemName() {
      return this.RMILocalFileSystemName;
    }

    public void setRMILocalFileSystemName(String RMILocalFileSystemName) {
      this.RMILocalFileSystemName = RMILocalFileSystemName;
    }

    public int getRMILocalFileSystemCacheManagerPort() {
        return this.RMILocalFileSystemCacheManagerPort;
    }

    /**
     * Same rule as the other RMI ports: -1 until set, and no range check.
     */
    public void setRMILocalFileSystemCacheManagerPort(int RMILocalFileSystemCacheManagerPort) {
        this.RMILocalFileSystemCacheManagerPort = RMILocalFileSystemCacheManagerPort;
    }

    public String getRMILocalFileSystemCacheManagerName() {
        return this.RMILocalFileSystemCacheManagerName;
    }

    public void setRMILocalFileSystemCacheManagerName(String RMILocalFileSystemCacheManagerName) {
        this.RMILocalFileSystemCacheManagerName = RMILocalFileSystemCacheManagerName;
    }

    public long getCacheManagerInitialDelayMS() {
        return cacheManagerInitialDelayMS;
    }

    /**
     * long milliseconds, per the name; 0 until this setter runs.
     */
    public void setCacheManagerInitialDelayMS(long cacheManagerInitialDelayMS) {
        this.cacheManagerInitialDelayMS = cacheManagerInitialDelayMS;
    }

    public long getCacheManagerCycleTimeMS() {
        return cacheManagerCycleTimeMS;
    }

    public void setCacheManagerCycleTimeMS(long cacheManagerCycleTimeMS) {
        this.cacheManagerCycleTimeMS = cacheManagerCycleTimeMS;
    }

    public int getGdsMountTimeoutS() {
        return gdsMountTimeoutS;
    }

    public void setGdsMountTimeoutS(int gdsMountTimeoutS) {
        this.gdsMountTimeoutS = gdsMountTimeoutS;
    }

    public boolean isRMILocalEnableWorkerRMIServer() {
      return this.RMILocalEnableWorkerRMIServer;
    }
    
    /**
     * Plain boolean flag, false by default; it is not checked against RMILocalWorkerPort being
     * set.
     */
    public void setRMILocalEnableWorkerRMIServer(boolean RMILocalEnableWorkerRMIServer) {
      this.RMILocalEnableWorkerRMIServer = RMILocalEnableWorkerRMIServer;
    }
    
    public boolean isRMILocalEnableFilesystemRMIServer() {
      return this.RMILocalEnableFilesystemRMIServer;
    }
    
    /**
     * false by default; it is stored independently of RMILocalFileSystemPort.
     */
    public void setRMILocalEnableFilesystemRMIServer(boolean RMILocalEnableFilesystemRMIServer) {
      this.RMILocalEnableFilesystemRMIServer = RMILocalEnableFilesystemRMIServer;
    }

    public boolean isDisableFileSystemCacheForSharedFolders() {
        return this.disableFileSystemCacheForSharedFolders;
    }
    
    public void setDisableFileSystemCacheForSharedFolders(boolean disableFileSystemCacheForSharedFolders) {
        this.disableFileSystemCacheForSharedFolders = disableFileSystemCacheForSharedFolders;
    }
    
    public boolean isUniqueFilenames() {
        return this.uniqueFilenames;
    }
    
    public void setUniqueFilenames(boolean uniqueFilenames) {
        this.uniqueFilenames = uniqueFilenames;
    }
    
    public boolean isMountPermissions() {
        return this.mountPermissions;
    }
    
    public void setMountPermissions(boolean mountPermissions) {
        this.mountPermissions = mountPermissions;
    }

    public boolean isEnableClientGatewayWebServer() {
        return enableClientGatewayWebServer;
    }

    public void setEnableClientGatewayWebServer(boolean enableWebServer) {
        this.enableClientGatewayWebServer = enableWebServer;
    }

    public String getWebServerConfigFile() {
        return webServerConfigFile;
    }

    public void setWebServerConfigFile(String webServerConfigFile) {
        this.webServerConfigFile = webServerConfigFile;
    }

    public int getWorkerGatewayWebServerPort() {
        return workerGatewayWebServerPort;
    }

    /**
     * Stores the port as given; compare getWorkerGatewayWebServerPublicPort, which keeps a
     * separate value for the host's public interface.
     */
    public void setWorkerGatewayWebServerPort(int workerGatewayWebServerPort) {
        this.workerGatewayWebServerPort = workerGatewayWebServerPort;
    }

    public String getWorkerOverridingConfigFile() {
        return workerOverridingConfigFile;
    }

    public void setWorkerOverridingConfigFile(String workerOverridingConfigFile) {
        this.workerOverridingConfigFile = workerOverridingConfigFile;
    }

    public boolean isEnableAsyncPushForMGG() {
        return this.enableAsyncPushForMGG;
    }

    public void setEnableAsyncPushForMGG(boolean enableAsyncPushForMGG) {
        this.enableAsyncPushForMGG = enableAsyncPushForMGG;
    }

    public boolean isStreamingEvalEnabled() {
        return enableStreamingEval;
    }

    public void setStreamingEvalEnabled(boolean enableStreamingEval) {
        this.enableStreamingEval = enableStreamingEval;
    }

    /**
     * Returns 10 unless a setter call changed it.
     */
    public int getCompletionMessageThreadPoolSize() {
        return completionMessageThreadPoolSize;
    }

    public void setCompletionMessageThreadPoolSize(int completionMessageThreadPoolSize) {
        this.completionMessageThreadPoolSize = completionMessageThreadPoolSize;
    }

    /**
     * Expected to be one of ufsEnabled, gdsEnabled, directGdsEnabled or nofsEnabled, but any
     * string, null included, is stored.
     */
    public void setWorkerFileSystemMode(String workerFileSystemMode) {
        this.workerFileSystemMode = workerFileSystemMode;
    }

    /**
     * Returns the stored string; callers comparing it with the constants should use equals, since
     * a string built elsewhere may not be the same object.
     */
    public String getWorkerFileSystemMode() {
        return workerFileSystemMode;
    }

    public String getGdsEndpoint() {
        return gdsEndpoint;
    }

    /**
     * Replaces the default endpoint; there is no format check and no fallback to
     * defaultGdsEndpoint on null.
     */
    public void setGdsEndpoint(String gdsEndpoint) {
        this.gdsEndpoint = gdsEndpoint;
    }

    /**
     * Replaces the default script path; the bean never runs or checks the command.
     */
    public void setGdsMountCommand(String gdsMountCommand) {
        this.gdsMountCommand = gdsMountCommand;
    }

    public String getGdsMountCommand() {
        return gdsMountCommand;
    }

    public boolean isUseGdsAsyncVersioning() {
        return useGdsAsyncVersioning;
    }
    
    /**
     * true by default in the field, so callers mainly use this to switch the feature off.
     */
    public void setUseGdsAsyncVersioning(boolean useGdsAsyncVersioning) {
        this.useGdsAsyncVersioning = useGdsAsyncVersioning;
    }

    /**
     * No fallback: a null here means getMatlabRootDirectory returns null, not
     * defaultMatlabRootDirectory.
     */
    public void setMatlabRootDirectory(String matlabRootDirectory) {
        this.matlabRootDirectory = matlabRootDirectory;
    }

    public String getMatlabRootDirectory() {
        return matlabRootDirectory;
    }

    public String getMrmApiEndpoint() {
        return mrmApiEndpoint;
    }

    public void setMrmApiEndpoint(String mrmApiEndpoint) {
        this.mrmApiEndpoint = mrmApiEndpoint;
    }

    /**
     * Returns the stored object itself, or null if it was never set.
     */
    public RestClientConfig getMrmRestClientConfig() {
        return mrmRestClientConfig;
    }

    public void setMrmRestClientConfig(RestClientConfig mrmRestClientConfig) {
        this.mrmRestClientConfig = mrmRestClientConfig;
    }


    public int getMaxLoadSessionRetryCount() {
        return maxLoadSessionRetryCount;
    }

    /**
     * 0 until set; a negative count is stored as given.
     */
    public void setMaxLoadSessionRetryCount(int maxLoadSessionRetryCount) {
        this.maxLoadSessionRetryCount = maxLoadSessionRetryCount;
    }

    public int getMaxDelayBetweenLoadSessionRetriesSeconds() {
        return maxDelayBetweenLoadSessionRetriesSeconds;
    }

    public void setMaxDelayBetweenLoadSessionRetriesSeconds(int maxDelayBetweenLoadSessionRetriesSeconds) {
        this.maxDelayBetweenLoadSessionRetriesSeconds = maxDelayBetweenLoadSessionRetriesSeconds;
    }

    public String getCheckpointFileDirectory() {
        return checkpointFileDirectory;
    }

    public void setCheckpointFileDirectory(String checkpointFileDirectory) {
        this.checkpointFileDirectory = checkpointFileDirectory;
    }

    public int getWorkerHeartbeatIntervalSec() {
        return workerheartbeatIntervalSec;
    }

    /**
     * Stores the value under the field with a lower-case h; -1 stays the unset value until this
     * runs.
     */
    public void setWorkerHeartbeatIntervalSec(int workerheartbeatIntervalSec) {
        this.workerheartbeatIntervalSec = workerheartbeatIntervalSec;
    }

    public long getMvmEvalRequestTimeout() {
        return mvmEvalRequestTimeout;
    }

    /**
     * long, and -1 until set; zero or negative values are accepted.
     */
    public void setMvmEvalRequestTimeout(long mvmEvalRequestTimeout) {
        this.mvmEvalRequestTimeout = mvmEvalRequestTimeout;
    }

    public String getHostIpAddress() {
        return hostIpAddress;
    }

    /**
     * Stored as a plain string with no address parsing or validation.
     */
    public void setHostIpAddress(String hostIpAddress) {
        this.hostIpAddress = hostIpAddress;
    }


    public boolean isLargeFileSupportDisabled() {
        return largeFileSupportDisabled;
    }

    /**
     * Passing false enables the feature, because the field records that it is disabled.
     */
    public void setLargeFileSupportDisabled(boolean largeFileSupportDisabled) {
        this.largeFileSupportDisabled = largeFileSupportDisabled;
    }

    public int getGdsPollForChangeIntervalInSeconds() {
        return gdsPollForChangeIntervalInSeconds;
    }

    /**
     * Any int is accepted; 0 is the initial value.
     */
    public void setGdsPollForChangeIntervalInSeconds(int gdsPollForChangeIntervalInSeconds) {
        this.gdsPollForChangeIntervalInSeconds = gdsPollForChangeIntervalInSeconds;
    }

    /**
     * The public port numbers refer to the network port that is available
     * on the public interface of the host.
     */
    public int getWorkerGatewayWebServerPublicPort() {
        // Returns 0 until setWorkerGatewayWebServerPublicPort runs, since the field has no
        // initializer.
        return workerGatewayWebServerPublicPort;
    }

    public void setWorkerGatewayWebServerPublicPort(int workerGatewayWebServerPublicPort) {
        this.workerGatewayWebServerPublicPort = workerGatewayWebServerPublicPort;
    }

    /**
     * Also 0 until set; it has no INVALID_PORT sentinel, unlike the RMI gateway port.
     */
    public int getHttpMatlabClientGatewayPublicPort() {
        return this.httpMatlabClientGatewayPublicPort;
    }

    public void setHttpMatlabClientGatewayPublicPort(int httpMatlabClientGatewayPublicPort) {
        this.httpMatlabClientGatewayPublicPort = httpMatlabClientGatewayPublicPort;
    }
    
    /**
     * Get the configuration map for agent management.
     */
    public Map<String, String> getAgentServicesConfig() {
        // Returns the stored map itself, null until set, so changes made through it change this
        // bean's view as well.
        return agentServicesConfig;
    }

    /**
     * Set the configuration map for agent management.
     */
    public void setAgentServicesConfig(Map<String, String> agentServicesConfig) {
        // Keeps the caller's map object rather than a copy; a null argument clears it.
        this.agentServicesConfig = agentServicesConfig;
    }

    public boolean isEnableFilesystemExternalChangeNotifier() {
        return this.enableFilesystemExternalChangeNotifier;
    }
    
    public void setEnableFilesystemExternalChangeNotifier(boolean enableFilesystemExternalChangeNotifier) {
        this.enableFilesystemExternalChangeNotifier = enableFilesystemExternalChangeNotifier;
    }
    
    /**
     * Reads the field written by setFilesystemExternalChangeNotificationChannel; null until that
     * setter runs.
     */
    public String getFileSystemExternalChangeNotifierChannel() {
        return this.filesystemExternalChangeNotificationChannel;
    }

    public void setFilesystemExternalChangeNotificationChannel(String filesystemExternalChangeNotificationChannel) {
        this.filesystemExternalChangeNotificationChannel = filesystemExternalChangeNotificationChannel;
    }

    /**
     * Keeps the caller's list object, so it is shared with the caller after this call.
     */
    public void setExternalChangeListenerIgnoredPaths(List<String> externalChangeListenerIgnoredPaths) {
        this.externalChangeListenerIgnoredPaths = externalChangeListenerIgnoredPaths;
    }

    public List<String> getExternalChangeListenerIgnoredPaths() {
        return externalChangeListenerIgnoredPaths;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<String> getExternalChangeListenerTopics() {
        return externalChangeListenerTopics;
    }

    public void setExternalChangeListenerTopics(List<String> externalChangeListenerTopics) {
        this.externalChangeListenerTopics = externalChangeListenerTopics;
    }

    /**
     * Reads enableFastSessionSave, which setEnableFastSessionSave writes.
     */
    public boolean isFastSessiobSaveEnabled() {
        return this.enableFastSessionSave;
    }

    public void setEnableFastSessionSave(boolean enableFastSessionSave) {
        this.enableFastSessionSave = enableFastSessionSave;
    }
    
	/**
	 * false until setInvalidateStaleCacheEntriesOnly stores true.
	 */
	public boolean shouldInvalidateStaleCacheEntriesOnly() {
		return invalidateStaleCacheEntriesOnly;
	}

	public void setInvalidateStaleCacheEntriesOnly(boolean invalidateStaleCacheEntriesOnly) {
		this.invalidateStaleCacheEntriesOnly = invalidateStaleCacheEntriesOnly;
    }

    public long getExternalChangeLoopbackPrecision() {
        return this.externalChangeLoopbackPrecision;
    }

    /**
     * Any long is stored; 0 is the initial value.
     */
    public void setExternalChangeLoopbackPrecision(long externalChangeLoopbackPrecision) {
        this.externalChangeLoopbackPrecision = externalChangeLoopbackPrecision;
    }

    /**
     * Builds one string from the listed fields and logs it. String concatenation turns null fields
     * into the text null and prints lists, maps and mrmRestClientConfig through their toString. A
     * field appears only if it is appended to this expression, so a new field added to the class
     * does not show up here by itself.
     */
    public void dumpToLog() {
      String logStr = "MatlabServerConfigBean{"
              + ", fRMIName='" + fRMIName + '\''
              + ", fDCEJobManagerName='" + fDCEJobManagerName + '\''
              + ", fDCEJobManagerHost='" + fDCEJobManagerHost + '\''
              + ", fIsEnableConsoleLogging=" + fIsEnableConsoleLogging + '\''
              + ", fLogFileName='" + fLogFileName + '\''
              + ", fLogFileFormat='" + fLogFileFormat + '\''
              + ", fileServiceClass='" + fileServiceClass + '\''
              + ", disableFileSystemCacheForSharedFolders='" + disableFileSystemCacheForSharedFolders + '\''
		      + ", serverMountPoint='" + serverMountPoint + '\''
              + ", workerMountPoint='" + workerMountPoint + '\''
              + ", fileServiceLogging=" + fileServiceLogging + '\''
              + ", uniqueFilenames=" + uniqueFilenames + '\''
              + ", mountPermissions=" + mountPermissions + '\''
              + ", isRMILocalEnableWorkerRMIServer=" + RMILocalEnableWorkerRMIServer
              + ", isRMILocalEnableFilesystemRMIServer=" + RMILocalEnableFilesystemRMIServer
              + ", RMILocalRegistryPort=" + RMILocalRegistryPort
              + ", RMILocalWorkerPort=" + RMILocalWorkerPort
              + ", RMILocalWorkerName='" + RMILocalWorkerName + '\''
              + ", RMILocalFileSystemPort='" + RMILocalFileSystemPort + '\''
              + ", RMILocalFileSystemName='" + RMILocalFileSystemName + '\''
              + ", EnableMatlabClientGateway='" + isMatlabClientGateway + '\''
              + ", MatlabClientGatewayTimeout='" + matlabClientGatewayTimeout + '\''
              + ", EnableMatlabClientGatewayRestart='" + isMatlabClientGatewayRestartEnabled + '\''
              + ", MatlabVersion='" + matlabVersion + '\''
              + ", EnableClientGatewayWebServer='" + enableClientGatewayWebServer + '\''
              + ", WebServerConfigFile='" + webServerConfigFile + '\''
              + ", WorkerOverridingConfigFile='" + workerOverridingConfigFile + '\''
              + ", EnableAsyncPushForMGG='" + enableAsyncPushForMGG + '\''
              + ", EnableStreamingEval='" + enableStreamingEval + '\''
              + ", CompletionMessageThreadPoolSize='" + completionMessageThreadPoolSize + '\''
              + ", LargeFileSupportDisabled='" + largeFileSupportDisabled + '\''
              + ", WorkerFileSystemMode='" + workerFileSystemMode + '\''
              + ", GDSendpoint='" + gdsEndpoint + '\''
              + ", GDSPollForChangesIntervalInSeconds='" + gdsPollForChangeIntervalInSeconds + '\''
              + ", GdsMountCommand='" + gdsMountCommand + '\''
              + ", MatlabRootDirectory='" + matlabRootDirectory + '\''
              + ", mrmApiEndpoint='" + mrmApiEndpoint + '\''
		      + ", mrmRestClientConfig=" + mrmRestClientConfig
              + ", workerGatewayWebServerPort=" + workerGatewayWebServerPort
              + ", maxLoadSessionRetryCount=" + maxLoadSessionRetryCount
              + ", maxDelayBetweenLoadSessionRetriesSeconds=" + maxDelayBetweenLoadSessionRetriesSeconds
              + ", fastSessionSaveEnabled=" + enableFastSessionSave
              + ", checkpointFileDirectory=" + checkpointFileDirectory
              + ", workerheartbeatIntervalSec=" + workerheartbeatIntervalSec
              + ", mvmEvalRequestTimeout=" + mvmEvalRequestTimeout
              + ", hostIpAddress=" + hostIpAddress
              + ", EnableFilesystemExternalChangeNotifier=" + enableFilesystemExternalChangeNotifier
              + ", FilesystemExternalChangeNotificationChannel=" + filesystemExternalChangeNotificationChannel
              + ", ExternalChangeListenerIgnoredPaths=" + externalChangeListenerIgnoredPaths
              + ", ExternalChangeListenerTopics=" + externalChangeListenerTopics
              + ", ExternalChangeLoopbackPrecision=" + externalChangeLoopbackPrecision
              + ", agentServiceConfig=" + agentServicesConfig
              + '}';

      // java.util.logging drops the record when the logger's effective level is above INFO, but
      // the full string has already been built before that check.
      sLogger.info(logStr);
    }
}
