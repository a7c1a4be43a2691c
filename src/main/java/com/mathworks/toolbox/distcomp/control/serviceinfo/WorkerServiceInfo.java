/*
 * Describes one worker service, either from a WorkerNodeInfo snapshot or as a name-only
 * placeholder built with ServiceStatus.STOPPED. The node-info constructor records the busy flag,
 * whether the worker is connected to a job manager, whether it is registered, and whether the node
 * reported a job manager host name at all. getWorkerConnectionStatus combines these flags into a
 * WorkerConnectionStatus, but only when the status is RUNNING. toString appends the busy state,
 * connection status and job manager details for running workers only.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.worker.RegistrationInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

/**
 * A {@link ServiceInfo} describing a worker service.
 */

public class WorkerServiceInfo
    extends NodeServiceInfo<WorkerNodeInfo> {
    
    private static final long serialVersionUID = 452034296962539095L;
    private static final ServiceType sServiceType = ServiceType.WORKER;
    private boolean fConnectedToJM;
    private String fJobManagerName;
    private String fJobManagerHostName;
    private String fFileDependenciesDir;
    private String fWorkDir;
    private Boolean fBusy;
    private Boolean fHasConnection;
    private Boolean fIsRegistered;

    /**
     * Create a new instance from the given worker node info.
     * @param nodeInfo - The object from which to make a {@link WorkerServiceInfo}.
     */
    public WorkerServiceInfo(WorkerNodeInfo nodeInfo, Host host) {
        super(nodeInfo, host);
        fBusy = nodeInfo.isBusy();
        fConnectedToJM = nodeInfo.isConnectedToJM();
        fJobManagerName = nodeInfo.getJobManagerNameInConfiguration();
        String jobManagerHostname = nodeInfo.getJobManagerHostName();
        // A non-empty host name from the node means a connection was made at some point;
        // fHasConnection keeps that fact so a later disconnect reads as LOSTCONNECTION rather than
        // FAILED2CONNECT, and the configured host name is used for display otherwise.
        if (jobManagerHostname != null && jobManagerHostname.length() > 0) {
            fHasConnection = true;
            fJobManagerHostName = jobManagerHostname;
        } else {
            fHasConnection = false;
            fJobManagerHostName = nodeInfo.getJobManagerHostNameInConfiguration();
        }
        fFileDependenciesDir = nodeInfo.getFileDependenciesDir();
        fWorkDir = nodeInfo.getWorkDir();
        RegistrationInfo regInfo = nodeInfo.getRegistrationInfo();
        // Missing registration info counts as not registered, so a worker that is connected but
        // has no info reports FAILEDTOREGISTER.
        if (regInfo == null) {
            fIsRegistered = false;
        } else {
            fIsRegistered = regInfo.isRegistered();
        }
    }

    /**
     * Name-only placeholder: fBusy is left null and the worker counts as neither connected nor
     * registered.
     */
    public WorkerServiceInfo(String serviceName, Host host) {
        super(serviceName, host, null, ServiceStatus.STOPPED);
        fBusy = null;
        fConnectedToJM = false;
        fJobManagerName = null;
        fJobManagerHostName = null;
        fFileDependenciesDir = null;
        fWorkDir = null;
        fIsRegistered = false;
    }

    public Boolean isBusy() {
        return fBusy;
    }
    
    /**
     * Returns null unless RUNNING; otherwise, for example, connected and registered gives
     * CONNECTED, connected but not registered gives FAILEDTOREGISTER, and not connected after a
     * reported job manager host name gives LOSTCONNECTION.
     */
    public WorkerConnectionStatus getWorkerConnectionStatus() {
        // if the worker is not running it returns null
        if (getStatus() != ServiceStatus.RUNNING) { return null; }
        // else get the status
        else {
            if (isConnectedToJM()) {
                if (isRegistered()) {
                    return WorkerConnectionStatus.CONNECTED;
                } else {
                    return WorkerConnectionStatus.FAILEDTOREGISTER;                    
                }
            } else {
                if (fHasConnection) {
                    return WorkerConnectionStatus.LOSTCONNECTION;
                } else {
                    return WorkerConnectionStatus.FAILED2CONNECT;
                }
            }
        }
        
    }

    public String getJobManagerName() {
        return fJobManagerName;
    }

    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    @Override
    public String toString() {
        String retval = "Worker:     " + super.toString();
        if (getStatus() == ServiceStatus.RUNNING) {
            // Reached only for RUNNING status; isBusy() is unboxed here, so fBusy must be set.
            String busy = (isBusy())? "busy" : "idle";
            String lastName = getJobManagerHostName();
            retval = retval + " | " + lastName + " | " + busy + " | " + getWorkerConnectionStatus() +
            " | " + getJobManagerName() + " | " + getJobManagerHostName();
        }
        return retval;
    }

    public String getFileDependenciesDir() {
        return fFileDependenciesDir;
    }

    public String getWorkDir() {
        return fWorkDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ServiceType getServiceType() {
        return sServiceType;
    }

    private boolean isConnectedToJM() {
        return fConnectedToJM;
    }
    
    private boolean isRegistered() {
        // A null flag is treated as registered.
        return (fIsRegistered != null ? (boolean)fIsRegistered : true);
    }
}
