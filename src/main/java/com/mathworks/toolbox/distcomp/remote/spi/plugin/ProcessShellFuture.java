package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class representing a shell operation which executes as an external (i.e. Java method boundary)
 * process, such as one started by {@link LocalShellSender}.
 */
final class ProcessShellFuture implements ShellFuture {
    /**
     * @see Process
     */
    private final Process fProcess;
    
    /**
     * Whether the exit-value returned from {@link #getExitStatus} is really the exit status of the
     * remote command (as opposed to the plugin-allocated process which is running it).
     */
    private final boolean fIsRemoteExitValue;
    
    /**
     * The command that this is running.
     */
    private final String fCommand;
    
    /**
     * Hostname of remote machine involved. Could be null, if this ProcessShellFuture is for a local
     * shell command, instead of a remote shell command.
     */
    private final String fHostname;
    
    /**
     * Create.
     * 
     * @param process
     *            An instance of {@link Process} representing the external process doing
     *            the grunt work here.
     * @param isRemoteExitStatus
     *            Whether the return-value of {@link #getExitStatus} corresponds to the result of
     *            command that this future encapsulates.
     * @param command
     *            the actual command being run
     * @param hostname
     *            Hostname of remote machine involved. Could be null, if this ProcessShellFuture is
     *            for a local shell command, instead of a remote shell command. This param is used
     *            only for logging.
     */
    ProcessShellFuture(final Process process, final boolean isRemoteExitStatus,
        final String command, final String hostname) {
        fProcess = process;
        fIsRemoteExitValue = isRemoteExitStatus;
        fCommand = command;
        fHostname = hostname;
    }
    
    public void cancel() {
        fProcess.destroy();
        Logger.LOGGER.fine(fHostname + " " + fCommand + " cancelled.");
    }
    
    public boolean isRunning() {
        // exitValue throws IllegalThreadStateException while the process is alive, so that
        // exception means it is still running.
        try {
            fProcess.exitValue();
            return false;
        } catch (IllegalThreadStateException x) {
            return true;
        }
    }
    
    /**
     * Reads neither output stream, so a child that fills a pipe stays blocked until the caller
     * reads it.
     */
    public void awaitEnd() throws InterruptedException {
        Logger.LOGGER.finest(fHostname + " " + fCommand + " waiting to complete.");
        fProcess.waitFor();
        Logger.LOGGER.fine(fHostname + " " + fCommand + " finished waiting.");
    }
    
    public boolean isExitStatusOfRemoteCommand() {
        // Returns the constructor flag; LocalShellSender always passes true.
        return fIsRemoteExitValue;
    }
    
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        // awaitEnd returns only after the process has ended, so exitValue cannot throw here.
        awaitEnd();
        return fProcess.exitValue();
    }
    
    public InputStream getErrorStream() {
        return fProcess.getErrorStream();
    }
    
    /**
     * This is the child's standard input.
     */
    public OutputStream getOutputStream() {
        return fProcess.getOutputStream();
    }
    
    /**
     * This is the child's standard output, despite the name.
     */
    public InputStream getInputStream() {
        return fProcess.getInputStream();
    }
}
