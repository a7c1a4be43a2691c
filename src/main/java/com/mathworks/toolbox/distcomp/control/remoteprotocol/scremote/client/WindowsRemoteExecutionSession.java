/*
 * Manages one remote-execution Windows service on a remote host through a WindowsServiceControl
 * bound to that host: start() installs and then starts it, and stop() stops and then uninstalls
 * it. The service command line is built once in the constructor from the remote MATLAB root, port
 * and security session UUID, and every install reuses it. When installation reports the service as
 * already installed or marked for deletion, start() queries its state and then reinstalls it,
 * waits for it to disappear, forces an uninstall, or fails with an already-running exception.
 * Failures of the underlying control calls are wrapped in operation-specific exceptions that carry
 * the remote host name.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Class to manage the remote execution service on a remote Windows host via a
 * {@link WindowsServiceControl}.
 * <p>
 * Starting installs and starts the service; stopping stops and uninstalls it.
 */
final class WindowsRemoteExecutionSession {

    /**
     * Used as the service name in every install, start, query, stop, uninstall and wait call, and
     * also written into the command line as set.SERVICENAME.
     */
    private static final String SERVICE_NAME = "MDCS Remote Execution Service";

    private final WindowsServiceControl fServiceControl;
    private final String fServiceCmdLine;
    /**
     * Bounds how long handleAlreadyInstalledButStoppedService waits for a stopped service to
     * disappear before it forces an uninstall.
     */
    private final long fStoppedTimeoutMillis;
    /**
     * Prefix for every log message, so entries from sessions for different hosts can be told
     * apart.
     */
    private final String fLogId;
    private final String fRemoteHostName;
    private final String fRemoteMATLABRoot;

    WindowsRemoteExecutionSession(final String remoteHostName, final int port, final UUID securitySessionUUID, final String remoteMATLABRoot, final long stoppedTimeoutMillis) {
        assert PlatformInfo.isWindows() : "WindowsRemoteExecutionSession can only be used on Windows";
        this.fRemoteHostName = remoteHostName;
        this.fRemoteMATLABRoot = remoteMATLABRoot;
        this.fServiceControl = new WindowsServiceControl(remoteHostName);
        // Built once here so that the first install and any reinstall during recovery pass the
        // same binPath.
        this.fServiceCmdLine = createServiceCmdLine(remoteMATLABRoot, port, securitySessionUUID);
        this.fStoppedTimeoutMillis = stoppedTimeoutMillis;
        this.fLogId = "WindowsRemoteExecutionSession (RemoteHost:" + remoteHostName + "): ";
    }

    void start() throws WindowsRemoteExecutionException {
        // Attempt to install the service. If it is already installed or marked
        // for deletion, inspect its state and try to recover; any other
        // installation error is fatal. Then start the service, uninstalling it
        // again if the start fails.
        try {
            installService();
        } catch (WindowsServiceControlException e) {
            final WindowsServiceControlError error = e.getError();
            if (error == WindowsServiceControlError.SERVICE_ALREADY_INSTALLED) {
                Log.LOGGER.fine(fLogId + "Installation failed - Remote Execution Service is already installed.");
                // Both the already-installed and the marked-for-deletion errors lead to the same
                // state-based recovery; any other install error ends start() at once.
                handleServiceAlreadyInstalled();
            } else if (error == WindowsServiceControlError.MARKED_FOR_DELETION) {
                Log.LOGGER.fine(fLogId + "Installation failed - Remote Execution Service is marked for deletion.");
                handleServiceAlreadyInstalled();
            } else {
                throw new RemoteMDCEInstallationFailedException(fRemoteHostName, e);
            }
        }
        try {
            startService();
        } catch (WindowsServiceControlException e) {
            // After a failed start, the service installed above is removed again; a failed removal
            // is only logged, so the caller still sees the start failure.
            try {
                uninstallService();
            } catch (WindowsServiceControlException e1) {
                Log.LOGGER.log(Level.SEVERE, fLogId + "Uninstall failed", e1);
            }
            throw new RemoteMDCEStartFailedException(fRemoteHostName, e);
        }

    }

    void stop() throws WindowsRemoteExecutionException {
        try {
            // If stopping fails, the method throws before uninstallService, so the service stays
            // installed.
            stopService();
        } catch (WindowsServiceControlException e) {
            throw new RemoteMDCEStopFailedException(fRemoteHostName, e);
        }
        try {
            uninstallService();
        } catch (WindowsServiceControlException e) {
            throw new RemoteMDCEUninstallationFailedException(fRemoteHostName, e);
        }
    }

    /**
     * Since this is called from start() when installation found the service
     * already present, wrap the generic checked WindowsServiceControlException
     * with a RemoteMDCEInstallationFailedException.
     * 
     * @throws WindowsRemoteExecutionException
     *             any kind of problem with remote MDCE operation
     */
    private void handleServiceAlreadyInstalled() throws WindowsRemoteExecutionException {
        try {
            final WindowsServiceState serviceState = queryServiceState();
            // The service was reported installed but now queries as absent, so a plain reinstall
            // is attempted.
            if (serviceState == WindowsServiceState.NOT_INSTALLED) {
                Log.LOGGER.fine(fLogId + "Remote Execution Service does not appear to be installed.");
                installService();
            } else if (serviceState.isStartingOrRunning()) {
                Log.LOGGER.fine(fLogId + "Remote Execution Service is " + serviceState);
                // This exception is built from an error value rather than a caught exception,
                // because the conflict was found by the state query and not by a failed control
                // call.
                throw new RemoteMDCEServiceAlreadyRunningException(fRemoteHostName, WindowsServiceControlError.SERVICE_ALREADY_RUNNING);
            } else if (serviceState.isStoppingOrStopped()) {
                Log.LOGGER.fine(fLogId + "Service is stopped (or stopping). Waiting to see if it goes away.");
                handleAlreadyInstalledButStoppedService();
            } else {
                Log.LOGGER.log(Level.SEVERE, fLogId + "Remote Execution Service is in unexpected state: " + serviceState);
                // With assertions disabled this branch returns normally, and start() goes on to
                // startService without having installed anything.
                assert false : "Unexpected service state " + serviceState;
            }
        } catch (WindowsServiceControlException e) {
            // Only failures from the query, install and uninstall calls (including those inside
            // the stopped-service handler) reach this wrapper; the already-running exception is
            // not a WindowsServiceControlException and passes straight through.
            throw new RemoteMDCEInstallationFailedException(fRemoteHostName, e);
        }
    }

    /**
     * Called when the service could not be installed and appears to be stopped.
     * Waits for the service to disappear, then installs it; if it is still
     * stopped after waiting, forces uninstallation before installing again.
     * 
     * @throws WindowsServiceControlException
     *             if querying, uninstalling or installing the service fails
     * @throws WindowsRemoteExecutionException
     *             if the service is now starting or running
     */
    private void handleAlreadyInstalledButStoppedService() throws WindowsServiceControlException, WindowsRemoteExecutionException {
        WindowsServiceState serviceState;
        try {
            // If the wait is interrupted, the code falls back to a single query of the current
            // state and uses that result in the checks below.
            serviceState = waitForServiceState(WindowsServiceState.NOT_INSTALLED, fStoppedTimeoutMillis);
        } catch (InterruptedException e) {
            serviceState = queryServiceState();
        }
        if (serviceState == WindowsServiceState.NOT_INSTALLED) {
            Log.LOGGER.fine(fLogId + "Remote Execution Service is no longer installed.");
            installService();
        } else if (serviceState.isStoppingOrStopped()) {
            Log.LOGGER.fine(fLogId + "After waiting, Remote Execution Service is still stopped (or stopping). Forcing uninstallation.");
            // A service that stays stopped past the timeout is removed explicitly so that the
            // following install can succeed.
            uninstallService();
            installService();
        } else if (serviceState.isStartingOrRunning()) {
            Log.LOGGER.fine(fLogId + "After waiting, Remote Execution Service is now is state: " + serviceState);
            throw new RemoteMDCEServiceAlreadyRunningException(fRemoteHostName, WindowsServiceControlError.SERVICE_ALREADY_RUNNING);
        } else {
            Log.LOGGER.log(Level.SEVERE, fLogId + "Remote Execution Service is in unexpected state: " + serviceState);
            assert false : "Unexpected service state " + serviceState;
        }
    }

    private static String createServiceCmdLine(final String remoteMATLABRoot, final int port, final UUID securitySessionUUID) {
        final String mdcsWindowsHome = remoteMATLABRoot + "\\toolbox\\distcomp\\";
        final String launchBinary = mdcsWindowsHome + "bin\\util\\mdcedlauncher.bat";
        final String wrapperConfig = mdcsWindowsHome + "config\\wrapper-remoteexec.config";
        final String qt = "\\\"";
        final List<String> cmdLineList = Arrays.asList(qt + launchBinary + qt,
                                                       "-s",
                                                       qt + wrapperConfig + qt,
                                                       qt + "set.CONFIGFILE=" + wrapperConfig + qt,
                                                       qt + "set.SERVICENAME=" + SERVICE_NAME + qt,
                                                       qt + "set.PORT=" + port + qt,
                                                       qt + "set.GROUP=" + securitySessionUUID + qt);
        return joinList(cmdLineList, ' ');
    }

    /**
     * Appends the separator after every element, including the last, so the result always ends
     * with one separator; an empty list gives an empty string.
     */
    private static String joinList(final List<String> list, final char separator) {
        final StringBuilder sb = new StringBuilder();
        for (final String line : list) {
            sb.append(line).append(separator);
        }
        return sb.toString();
    }

    private void installService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Installing service '" + SERVICE_NAME + "'");
        // The full command line is logged only at FINEST, because it contains the security session
        // UUID.
        Log.LOGGER.finest(fLogId + "binPath=" + fServiceCmdLine);
        fServiceControl.install(SERVICE_NAME, fServiceCmdLine);
    }

    private void startService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Starting service '" + SERVICE_NAME + "'");
        fServiceControl.start(SERVICE_NAME);
    }

    private WindowsServiceState queryServiceState() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Querying state of service '" + SERVICE_NAME + "'");
        final WindowsServiceState serviceState = fServiceControl.query(SERVICE_NAME);
        Log.LOGGER.info(fLogId + "Service '" + SERVICE_NAME + "' is " + serviceState);
        return serviceState;
    }

    private void stopService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Stopping service '" + SERVICE_NAME + "'");
        fServiceControl.stop(SERVICE_NAME);
    }

    private void uninstallService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Uninstalling service '" + SERVICE_NAME + "'");
        fServiceControl.uninstall(SERVICE_NAME);
    }

    /**
     * Callers treat the returned state as possibly different from expectedState and branch on
     * whatever state comes back.
     */
    WindowsServiceState waitForServiceState(final WindowsServiceState expectedState, final long stoppedTimeoutMillis) throws WindowsServiceControlException,
                                                                                                                   InterruptedException {
        Log.LOGGER.info(fLogId + "Waiting for service '" + SERVICE_NAME + "' to be " + expectedState);
        return fServiceControl.waitForState(SERVICE_NAME, expectedState, stoppedTimeoutMillis);
    }

    @Override
    public String toString() {
        // The host name appears here only through fLogId; the remote MATLAB root is not printed.
        return "WindowsRemoteExecutionSession{" + "fServiceControl=" + fServiceControl + //
               ", fServiceCmdLine='" + fServiceCmdLine + '\'' + //
               ", fStoppedTimeoutMillis=" + fStoppedTimeoutMillis + //
               ", fLogId='" + fLogId + '\'' + //
               '}';
    }
}
