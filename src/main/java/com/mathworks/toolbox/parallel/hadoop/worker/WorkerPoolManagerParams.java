/*
 * Holds the settings a worker pool manager factory needs, as plain get/set pairs with no checks;
 * every field starts null. A factory constructor reads each getter once and keeps its own values,
 * so changes made afterwards do not reach an existing factory.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import java.io.File;
import java.util.Map;

/**
 * Collects parameters necessary to start a worker pool manager.  Used
 * by factory which instantiates the client.
 */
public class WorkerPoolManagerParams {
    private String fName = null;
    private String fRequiredPctVersion = null;
    private String fLxeFlag = null;
    private File fLogFolder = null;
    private String fClusterMatlabRoot = null;
    private String fJavaOptions = null;
    /**
     * Must be set before a factory is built, since the factory calls toPath on it; it also becomes
     * the launched process's working directory.
     */
    private File fWorkerBaseFolder = null;
    /**
     * Must be non-null (empty is fine) before factory construction, because the factory copies it
     * into a HashMap; entries are applied last at launch, so they override the Java environment
     * variables.
     */
    private Map<String,String> fAdditionalEnvironment;
    public String getName() {
        return fName;
    }
    public void setName(String fName) {
        this.fName = fName;
    }
    public String getRequiredPctVersion() {
        return fRequiredPctVersion;
    }
    public void setRequiredPctVersion(String fRequiredPctVersion) {
        this.fRequiredPctVersion = fRequiredPctVersion;
    }
    public String getLxeFlag() {
        return fLxeFlag;
    }
    public void setLxeFlag(String fLxeFlag) {
        this.fLxeFlag = fLxeFlag;
    }
    public File getLogFolder() {
        return fLogFolder;
    }
    public void setLogFolder(File fLogFolder) {
        this.fLogFolder = fLogFolder;
    }
    public String getClusterMatlabRoot() {
        return fClusterMatlabRoot;
    }
    public void setClusterMatlabRoot(String fClusterMatlabRoot) {
        this.fClusterMatlabRoot = fClusterMatlabRoot;
    }
    public String getJavaOptions() {
        return fJavaOptions;
    }
    public void setJavaOptions(String fJavaOptions) {
        this.fJavaOptions = fJavaOptions;
    }
    public File getWorkerBaseFolder() {
        return fWorkerBaseFolder;
    }
    public void setWorkerBaseFolder(File fWorkerBaseFolder) {
        this.fWorkerBaseFolder = fWorkerBaseFolder;
    }
    public Map<String, String> getAdditionalEnvironment() {
        return fAdditionalEnvironment;
    }
    /**
     * The map is stored by reference, not copied.
     */
    public void setAdditionalEnvironment(Map<String,String> additionalEnvironmentVariables) {
        this.fAdditionalEnvironment = additionalEnvironmentVariables;
    }
}
