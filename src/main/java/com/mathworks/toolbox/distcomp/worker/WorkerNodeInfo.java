/*
 * An immutable snapshot of a worker's state. Every field is final and set only in the constructor,
 * and the name and host go to NodeInfo. The job manager's name and host from the worker's
 * configuration are kept apart from the host it actually connected to, because the two can differ.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

/**
 * What a worker tells about itself: its name and host, the job manager its configuration names
 * and the host of the one it last connected to (none before it has), whether it is connected now,
 * whether it is busy, its folders and its registration with the job manager.
 */
public final class WorkerNodeInfo extends NodeInfo {

    /**
     * A fixed serial version keeps the serialized form compatible as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The job manager named in the worker's configuration, not necessarily the one it is connected
     * to.
     */
    private final String fJobManagerNameInConfiguration;
    private final String fJobManagerHostNameInConfiguration;
    private final String fJobManagerHostName;
    /**
     * The connection state at the time the snapshot was taken.
     */
    private final boolean fConnectedToJM;
    /**
     * True while the worker was running a task when the snapshot was taken.
     */
    private final boolean fBusy;
    private final String fWorkDir;
    private final String fFileDependenciesDir;
    private final RegistrationInfo fRegistrationInfo;

    /**
     * Three job manager strings come in a row: the configuration name, the configuration host,
     * then the connected host. Callers must keep this order, because swapped strings still
     * compile.
     */
    public WorkerNodeInfo(final String name, final String hostName,
                          final String jobManagerNameInConfiguration, final String jobManagerHostNameInConfiguration,
                          final String jobManagerHostName, final boolean connectedToJM, final boolean busy,
                          final String workDir, final String fileDependenciesDir, final RegistrationInfo registrationInfo) {
        super(name, hostName);
        fJobManagerNameInConfiguration = jobManagerNameInConfiguration;
        fJobManagerHostNameInConfiguration = jobManagerHostNameInConfiguration;
        fJobManagerHostName = jobManagerHostName;
        fConnectedToJM = connectedToJM;
        fBusy = busy;
        fWorkDir = workDir;
        fFileDependenciesDir = fileDependenciesDir;
        fRegistrationInfo = registrationInfo;
    }

    public String getJobManagerNameInConfiguration() {
        return fJobManagerNameInConfiguration;
    }

    public String getJobManagerHostNameInConfiguration() {
        return fJobManagerHostNameInConfiguration;
    }

    /** The host of the job manager the worker last connected to, or null before it has. */
    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    public boolean isConnectedToJM() {
        return fConnectedToJM;
    }

    public boolean isBusy() {
        return fBusy;
    }

    public String getWorkDir() {
        return fWorkDir;
    }

    public String getFileDependenciesDir() {
        return fFileDependenciesDir;
    }

    /** The worker's registration with its job manager, or null before it has tried. */
    public RegistrationInfo getRegistrationInfo() {
        return fRegistrationInfo;
    }
}
