package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSFuture;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.StatusCommand;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.Request;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.Ping;

/**
 * The {@link StatusRequest} class is used for performing the action
 * necessary to ascertain the status of a service.<br>
 * <br>
 * NOTE: In order to retrieve the status, a {@link StatusCommand} is created and
 *       executed remotely.<br>
 * <br>
 */

public final class StatusRequest
    extends Request<StatusRequestResponse> {

    /**
     * Seconds. The constructor adds this as the request's socket timeout parameter for the remote
     * status command.
     */
    private static final Integer STATUS_REQUEST_TIMEOUT_SECS = 60;

    /**
     * A {@link StatusCommand} MDCSCommand is used to perform the remote status checking.
     */
    private StatusCommand fStatusCommand;
    
    /**
     * Flag to determine whether the host is resolvable or not.
     */
    private boolean fHostReachable = false;
    
    /**
     * Creates a new instance with the specified host.  This constructor will
     * perform a status check on the specified host.
     *
     * @param host The host at which this request will be directed
     */
    public StatusRequest(Host host) {
        super(host);
        // Built once, from the host name already set by super(host), and reused by every call() on
        // this instance.
        createRemoteMDCSCommand();
        addParameterValue(MDCSParameter.SOCKET_TIMEOUT_SECS, STATUS_REQUEST_TIMEOUT_SECS);
    }
    
    /**
     * A blocking method to retrieve the results of a status check from the remote host. 
     * {@inheritDoc}
     * <br> 
     * <b><font color = #FF0000>Note: This is a blocking method.</font color></b>
     * @see com.mathworks.toolbox.distcomp.control.MDCSCommandResults
     * @see com.mathworks.toolbox.distcomp.control.StatusCommand
     */
    @Override
    public synchronized StatusRequestResponse call() {
        try {
            // The resolvability check runs first so that fHostReachable records whether a failure
            // came before or after name resolution. failedToExecute passes that flag into the
            // service info it builds.
            Ping.checkIfHostIsResolvable(getHostName());
            // Set only if resolution returned normally. It is never reset, so it stays true for
            // later calls on this instance.
            fHostReachable = true;
            
            MDCSFuture future = (MDCSFuture) execute(fStatusCommand);
            StatusRequestResponse response = (StatusRequestResponse) future.getResults();
            return response;
            
        } catch (Throwable t) {
            // Every Throwable, whether from resolution or from the remote command, becomes an
            // unsuccessful response and is not propagated.
            return failedToExecute(t);
        }
    }
    
    @Override
    public synchronized StatusRequestResponse failedToExecute(Throwable t) {
        StatusRequestResponse response = new StatusRequestResponse(false);
        // A version mismatch gives an unsupported-version info carrying the remote version. Any
        // other failure falls back to an unknown info, so the response always holds exactly one
        // service info.
        MDCSServiceInfo serviceInfo = handleVersionMismatchException(t);
        if (serviceInfo == null) {
            serviceInfo = MDCSServiceInfo.createUnknownInfo(getHost(), t, fHostReachable);
        }
        response.addServiceInfo(serviceInfo);
        return response;
    }


    /**
     * Create a status command in order to perform a status check, and populate it 
     * with required data to successfully capture the status of the host. 
     */
    private void createRemoteMDCSCommand() {
        final int level = 3;

        // get the remote hostname
        String requestHostname = getHostName();

        fStatusCommand = new StatusCommand(level);
        
        // fill in the remaining info
        fStatusCommand.produceStatusRequestResponse(true);
        fStatusCommand.setUserSpecifiedHostName(requestHostname);
    }
    
    /**
     * If necessary, handle a version mismatch.
     * @param t - The throwable will only be a version mismatch if the caught exception
     *        is a diagnostic exception with a VersionMismatchException as its cause.
     * @return A {@link MDCSServiceInfo} for the unsupported version, or <code>null</code>
     *         if there was no version mismatch
     */
    private MDCSServiceInfo handleVersionMismatchException(Throwable t) {
        // Matches only the exact chain t -> DistcompDiagnosticException ->
        // VersionMismatchException. A mismatch nested at any other depth is reported as unknown.
        if (t != null && (t.getCause() instanceof DistcompDiagnosticException) &&
                (t.getCause().getCause() instanceof VersionMismatchException)) {
            VersionMismatchException sie = (VersionMismatchException)t.getCause().getCause(); 
            MDCSServiceInfo mdcs = MDCSServiceInfo.createUnsupportedVersionInfo(getHost(), sie, fHostReachable, sie.getRemoteVersion());
            return mdcs;
        }
        return null;
    }
}
