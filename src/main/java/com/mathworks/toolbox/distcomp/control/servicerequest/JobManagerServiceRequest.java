package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlJobmanager;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;

/**
 * Encapsulates a request to perform a {@link ServiceAction} on an MDCS JobManager service.
 * 
 */
public final class JobManagerServiceRequest
   extends ControlServiceRequest {

    /**
     * Config file name handed to every ControlJobmanager this request builds.
     */
    private static final String sServiceConfigFile =
        "start-jobmanager.config";

    private String fLookupHosts;
    /**
     * Admin user registration stays on unless registerAdminUser(false) is called.
     */
    private boolean fRegisterAdminUser = true;
    private char[] fAdminPassword;
    private int fLookupPort;
    
    /**
     * Constructs a {@link JobManagerServiceRequest} with the given name, host, and
     * action.
     * 
     * @param serviceName The name of the JobManager
     * @param host The host on which the JobManager exists
     * @param serviceAction The action to be performed
     * @param lookupPort The JobManager lookup port
     */
    private JobManagerServiceRequest(String serviceName, Host host, ServiceAction serviceAction, int lookupPort) {
        // Private; instances come only from the create*Request factories, each of which fixes the
        // action.
        super(serviceName, host, serviceAction);
        fLookupPort = lookupPort;
        // Defaults the lookup to no multicast. useMulticast ignores every action but START, so
        // fLookupHosts stays null for all other actions.
        useMulticast(false);
    }

    /**
     * Creates a start request for a JobManager with the given name.
     * 
     * @param serviceName The name of the JobManager to start
     * @param host The host on which the JobManager exists
     * @param lookupPort The JobManager lookup port
     * @return A new instance of this class encapsulating the start request
     */
    public static JobManagerServiceRequest createStartRequest(String serviceName,
                                                              Host host, int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.START, lookupPort);
    }
    
    /**
     * Creates a resume request for a JobManager with the given name.
     * 
     * @param serviceName The name of the JobManager to resume
     * @param host The host on which the JobManager exists
     * @param lookupPort The JobManager lookup port
     * @return A new instance of this class encapsulating the resume request
     */
    public static JobManagerServiceRequest createResumeRequest(String serviceName,
        Host host, int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.RESUME, lookupPort);
    }
    /**
     * Creates a stop request for a JobManager with the given name.
     * 
     * @param serviceName The name of the JobManager to stop
     * @param host The host on which the JobManager exists
     * @param lookupPort The JobManager lookup port
     * @return A new instance of this class encapsulating the stop request
     */
    public static JobManagerServiceRequest createStopRequest(String serviceName, 
        Host host, int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.STOP, lookupPort);
    }

    /**
     * Creates a destroy request for a JobManager with the given name.
     * 
     * @param serviceName The name of the JobManager to destroy
     * @param host The host on which the JobManager exists
     * @param lookupPort The JobManager lookup port
     * @return A new instance of this class encapsulating the destroy request
     */
    public static JobManagerServiceRequest createDestroyRequest(String serviceName, 
        Host host, int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.DESTROY, lookupPort);
    }

    public static JobManagerServiceRequest createHardRestartRequest(String serviceName, 
            Host host, int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host,
            ServiceAction.HARD_RESTART, lookupPort);
    }

    /**
     * Creates a soft restart request for a JobManager with the given name.
     * 
     * @param serviceName The name of the JobManager to restart
     * @param host The host on which the JobManager exists
     * @param lookupPort The JobManager lookup port
     * @return A new instance of this class encapsulating the restart request
     */
    public static JobManagerServiceRequest createSoftRestartRequest(String serviceName, 
            Host host, int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host,
            ServiceAction.SOFT_RESTART, lookupPort);
    }

    /**
     * Configures whether the JobManager should use multicast for lookup.
     * Only has an effect on start requests.
     * 
     * @param useMulticast If <code>true</code>, the JobManager will use multicast
     */
    public void useMulticast(final boolean useMulticast) {
        // Only START is accepted; for any other action the call leaves fLookupHosts unchanged.
        if (getAction() != ServiceAction.START) {
        	return;
        }
              
        // One of two fixed values, passed on through setLookupHosts to starting commands.
        fLookupHosts = useMulticast ?
                        "USE_MULTICAST" :
                        "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlStartStopProcess getControlCommand(boolean isStarting, ConfigRunner configRunner) {
        ControlJobmanager controlProcess =
            new ControlJobmanager(configRunner,
                isStarting,
                sServiceConfigFile,
                getServiceName(),
                getHost(),
                fLookupPort);
        
        // These settings are read when a command is built. Because ControlServiceRequest caches
        // its commands on the first getRemoteCommands, calling registerAdminUser, setAdminPassword
        // or useMulticast after that changes nothing.
        controlProcess.registerAdminUser(fRegisterAdminUser);
        controlProcess.setAdminPassword(fAdminPassword);
        controlProcess.setGraphical(true);
        
        // Lookup hosts are set only on starting commands; stopping commands never receive them.
        if (isStarting) {
            controlProcess.setLookupHosts(fLookupHosts);
        }
        
        return controlProcess;                             
    }
    
    public void registerAdminUser(boolean registerUser) {
        fRegisterAdminUser = registerUser;
    }
    
    public void setAdminPassword(char[] password) {
        fAdminPassword = password;
    }
}
