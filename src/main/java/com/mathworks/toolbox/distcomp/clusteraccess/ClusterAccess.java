package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSessionLeaseSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * ClusterAccess is the central class in the cluster access system. 
 * It creates and manages {@code FileMirrorControl}s, and maps between a
 * {@code HostInfo} and a {@code FileMirrorControl}. 
 * {@code HostInfo} is a value object defined as a {@code hostname} and 
 * {@code ParameterMap} that uniquely identifies a {@code FileMirrorControl}.
 */
public final class ClusterAccess {
    
    /** The singleton instance */
    public static final ClusterAccess INSTANCE = new ClusterAccess();
    
    /** {host, param}->FileMirrorControl map, protected by fLock */
    private static final Map<HostInfo, FileMirrorControl> fHostInfoToFileMirrorControls
        = new LinkedHashMap<>(1);
    
    /** A lock protecting accesses to fHostInfoToFileMirrorControls */
    private final Lock fLock = new ReentrantLock();
    
    /** Private constructor prevents instantiation */
    private ClusterAccess() {
    }

    /**
     * Connect to the specified host with the given {@code ParameterMap}.
     * A {@code FileMirrorControl} is created if needed, and used for all operations 
     * involving the hostname and {@code ParameterMap}. 
     * 
     * @param hostname                 The host the FileMirrorControl is
     *                                 associated with.
     * @param parameterMap             The parameter map which uniquely
     *                                 defines the FileMirrorControl for this host
     * @throws DispatchException       If the lease monitor cannot be 
     *                                 ensured for the given host name
     * @see ParameterMap
     */
    public void connect(final String hostname, final ParameterMap parameterMap)
        throws DispatchException {
        
        // The lease monitor is ensured first, so a DispatchException leaves no map entry behind.
        JSchSessionLeaseSource.INSTANCE.ensureLeaseMonitorExists(hostname, parameterMap);
        // HostInfo is the map key. A repeated connect with an equal hostname and parameter map
        // reuses the existing control.
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        getOrCreateFileMirrorControl(hostInfo);
    }

    /**
     * Disconnect from the specified host with the given 
     * {@code parameterMap}, cancelling all its file mirror chores.
     * 
     * @param hostname the host with which a communication will be terminated
     * @param parameterMap the parameter map corresponding to the connection
     * to terminate
     */
    public void disconnect(final String hostname, final ParameterMap parameterMap) {
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // Only the removal happens under fLock; chores are cancelled after the lock is released.
        // Disconnecting an unknown host does nothing.
        final FileMirrorControl fmc = removeFileMirrorControl(hostInfo);
        if (fmc != null) {
            fmc.cancelAllFileMirrorChores();
        }
    }
    
    /**
     * @param hostInfo a hostInfo specifying the host and the parameter map of 
     * a connection to be terminated
     * @return the FileMirrorControl corresponding to information in hostInfo
     */
    private FileMirrorControl removeFileMirrorControl(final HostInfo hostInfo) {
        fLock.lock();
        try {
            // Returns null when there was no connection for this key.
            return fHostInfoToFileMirrorControls.remove(hostInfo);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Create a chore that sends job files to the cluster machine of interest 
     * and mirrors files between the worker and the client.
     *
     * @param hostname            the name of the host where the communication
     *                            take place
     * @param parameterMap        the parameters of the channel of 
     *                            communication (user, key, type of session)
     * @param filesInfo           the files to send and mirror.
     *                            See {@link MirrorFilesInfo} for more information. 
     *
     * @return a chore that sends and mirrors the job files
     * @throws JobAlreadyMirroredException 
     *             If the job is already being mirrored
     * @throws InterruptedException
     *             If the calling the thread is interrupted while waiting on a 
     *             command to complete
     * @throws CouldNotSendJobFilesException
     *             The files could not be uploaded
     * @throws NotConnectedToHostWithParametersException 
     *             If no connection to the host with these parameters exists
     */
    public RunnableRemoteMachineChore sendAndMirrorJobFiles(final String hostname,
                                                            final ParameterMap parameterMap,
                                                            final MirrorFilesInfo filesInfo) 
        throws JobAlreadyMirroredException, InterruptedException, 
        CouldNotSendJobFilesException, NotConnectedToHostWithParametersException {
        
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // Lookup only. This never creates a control, so connect must come first. The chore is
        // created without holding fLock.
        final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.sendAndMirrorJobFiles(filesInfo);
    }
    
    
    /**
     * Creates a {@code FileMirrorControl} corresponding to hostInfo if it does not exist
     * already. Synchronized operation on fHostInfoToFileMirrorControls.
     * @param hostInfo representing the host and the channel of communication
     * @return the existing or newly created {@code FileMirrorControl}
     */
    private FileMirrorControl getOrCreateFileMirrorControl(final HostInfo hostInfo) {
        fLock.lock();
        try {
            // The check and the insert happen under one lock, so concurrent connects for the same
            // key share one control.
            FileMirrorControl fmc = fHostInfoToFileMirrorControls.get(hostInfo);
            if (fmc == null) {
                fmc = new FileMirrorControl(hostInfo.getHostname(), 
                                            hostInfo.getParameterMap());
                fHostInfoToFileMirrorControls.put(hostInfo, fmc); 
            }
            return fmc;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * @param hostInfo a couple of hostName and parameterMap defining the 
     * {@code FileMirrorControl} to be returned.
     * @return the {@code FileMirrorControl} already connected to the host 
     * identified by {@code hostInfo}
     * @throws NotConnectedToHostWithParametersException if a connection has not
     * been established 
     */
    private FileMirrorControl getFileMirrorControl(final HostInfo hostInfo)
        throws NotConnectedToHostWithParametersException {
        
        fLock.lock();
        try {
            final FileMirrorControl fmc = fHostInfoToFileMirrorControls.get(hostInfo);
            if (fmc == null) {
                throw new NotConnectedToHostWithParametersException(hostInfo);
            } else {
                return fmc;
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Check if job is being mirrored. If no connection to host exists, returns
     * false.
     * @param hostname      the host that mirrors the job
     * @param parameterMap  the information that describe the connection channel
     * @param jobId         the job number that needs to be verified
     */
    public boolean isJobBeingMirrored(final String hostname,
                                      final ParameterMap parameterMap,
                                      final int jobId) {
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // fLock is held across the lookup and isBeingMirrored. getFileMirrorControl locks again,
        // which ReentrantLock allows.
        fLock.lock();
        try {
            final FileMirrorControl fileMirrorControl = getFileMirrorControl(hostInfo);
            return fileMirrorControl.isBeingMirrored(jobId);
        } catch (final NotConnectedToHostWithParametersException e) {
            Log.LOGGER.log(Level.WARNING, "Not connected to " + hostname 
                    + " with given parameters while inquiring about job " + jobId, e);
            // With no connection the answer is false, and this is logged at WARNING.
            return false;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * @param hostname            the name of the host where the communication
     *                            is established
     * @param parameterMap        the {@code ParameterMap} that describe the 
     *                            communication channel
     * @param mirrorFilesInfo     the files being mirrored for the job.
     *                            See {@link MirrorFilesInfo} for more information.
     * @return    a {@code LastMirrorFilesChore} performing the last mirror of the job
     * @throws InterruptedException 
     *            if the calling thread is interrupted
     * @throws NotConnectedToHostWithParametersException 
     *            if no connection to the host with these parameters exists
     */
    public LastMirrorFilesChore doLastMirrorForJob(final String hostname,
                                                   final ParameterMap parameterMap,
                                                   final MirrorFilesInfo mirrorFilesInfo) 
        throws InterruptedException, NotConnectedToHostWithParametersException {
        
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // Throws if connect has not been called for this exact hostname and parameter map.
        final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.doLastMirrorForJob(mirrorFilesInfo);
    }

    /**
     * Stops mirroring the job gracefully, in the manner of
     * {@link #doLastMirrorForJob}, with the given timeout.
     * 
     * @param hostname the host on which the relevant process ran
     * @param parameterMap the relevant parameter map specifying the channel of communication
     * @param mirrorFilesInfo the mirroring files info pertinent to the given process
     * @param timeoutInMilliseconds the timeout in milliseconds
     * @return a chore that accomplishes the graceful mirroring
     * @throws NotConnectedToHostWithParametersException as in {@link #doLastMirrorForJob}
     */
    public LastMirrorFilesChore stopMirroringJobGracefully(final String hostname,
            final ParameterMap parameterMap,
            final MirrorFilesInfo mirrorFilesInfo,
            final long timeoutInMilliseconds)
            throws NotConnectedToHostWithParametersException {
        
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // Same lookup rule as doLastMirrorForJob. The timeout is passed through in milliseconds.
        final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.stopMirroringJobGracefully(mirrorFilesInfo, timeoutInMilliseconds);
    }
    
    /**
     * @param hostname the host name where the worker runs
     * @param parameterMap a {@code ParameterMap} describing the connection channel
     * @param jobId the job with which the worker works.
     */
    public void cancelMirrorForJob(final String hostname, 
                                   final ParameterMap parameterMap,
                                   final int jobId) {
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        try {
            final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
            // With no connection, cancelling is a no-op logged only at FINEST.
            fmc.cancelMirrorForJob(jobId);
        } catch (final NotConnectedToHostWithParametersException e) {
            Log.LOGGER.log(Level.FINEST, 
                "Trying to cancel mirroring for a job, but not connected to the host.", e);
        }
    }
    
    /**
     * Create a {@code ResumeMirrorFilesChore} with information about a chore to
     * renew mirroring files.
     * 
     * @param hostname            the name of the host where the communication
     *                            takes place
     * @param parameterMap        the parameters of the channel of 
     *                            communication (user, key, type of session)
     * @param filesInfo           the files to mirror. See 
     *                            {@link MirrorFilesInfo} for more information.
     * @return a chore resuming the mirroring
     * @throws JobAlreadyMirroredException 
     *             if the job is already mirrored
     * @throws NotConnectedToHostWithParametersException 
     *             if no connection to the host with these parameters exists
     */
    public ResumeMirrorFilesChore resumeMirrorForJob(final String hostname,
                                                     final ParameterMap parameterMap,
                                                     final MirrorFilesInfo filesInfo) 
        throws JobAlreadyMirroredException, NotConnectedToHostWithParametersException {
    
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // Lookup only; the control decides whether the job is already mirrored.
        final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.resumeMirrorForJob(filesInfo);
    }
    
    /**
     * Create a {@link ExecuteCommandChore} that executes the given command on
     * the host.
     * @param hostname        the host on which the command will be executed
     * @param parameterMap    describing the ssh channel with the host
     * @param command         the system command to be executed
     * @return a chore
     * @throws InterruptedException 
     *          if the calling thread is interrupted
     * @throws NotConnectedToHostWithParametersException
     *          attempting to execute a command whereas a channel of 
     *          communication has not been established
     */
    public ExecuteCommandChore executeCommand(final String hostname,
                                              final ParameterMap parameterMap,
                                              final String command) 
        throws InterruptedException, NotConnectedToHostWithParametersException {
        
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // The command runs through the control tied to this connection's parameters.
        final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.executeCommand(command);
    }
    
    /**
     * Create a {@code RunnableRemoteMachineChore} that removes the files given in 
     * {@code filesInfo} for the job.
     * 
     * @param hostname The name of the host from which you want to remove the files
     * @param parameterMap The channel of communication for accessing the worker
     * @param filesInfo The info of the file that are being mirrored, must by
     * the info that were used for mirroring
     * @return a chore removing the files
     * @throws JobAlreadyMirroredException 
     *             if the job is being mirrored
     * @throws InterruptedException 
     *             If the calling the thread is interrupted while waiting on a 
     *             command to complete
     * @throws NotConnectedToHostWithParametersException
     *             if no connection to the host with these parameters exists
     */     
    public RunnableRemoteMachineChore removeFilesForJob(final String hostname,
                                                        final ParameterMap parameterMap,
                                                        final MirrorFilesInfo filesInfo)
        throws JobAlreadyMirroredException, InterruptedException, NotConnectedToHostWithParametersException {
        
        final HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        // The files info must be the one used for mirroring the job.
        final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.removeFilesForJob(filesInfo);
    }
    
    /**
     * Returns the mirroring chore for the job, or null if not connected to the host.
     */
    public MirrorFilesChore getMirrorFilesChore(final String hostName,
                                                final ParameterMap parameterMap,
                                                final int jobId) {
        final HostInfo hostInfo = new HostInfo(hostName, parameterMap);
        try {
            final FileMirrorControl fmc = getFileMirrorControl(hostInfo);
            return fmc.getMirrorFilesChore(jobId);
        } catch (final NotConnectedToHostWithParametersException e) {
            Log.LOGGER.log(Level.FINEST, 
                "Trying to get a mirroring chore, but not connected to the host.", e);
            // Callers must handle null when there is no connection.
            return null;
        }
    }
}
