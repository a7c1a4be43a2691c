package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Level;

/**
 * Class representing a remote-copy (scp or rcp, put or get) operation.
 */
final class ProcessCopyFuture implements CopyFuture {
    /**
     * @see Process
     */
    private final Process fProcess;
    
    /**
     * The command that this is running.
     */
    private final String fCommand;
    
    /**
     * Hostname of remote machine involved. Could be null, if this ProcessCopyFuture is for a local
     * copy, instead of a remote copy.
     */
    private final String fHostname;
    
    /**
     * Create.
     * 
     * @param process
     *            An instance of {@link Process} representing the external process (
     *            <code>scp</code>) doing the grunt work here.
     * @param command
     *            the actual command being run
     * @param hostname
     *            Hostname of remote machine involved. Could be null, if this ProcessCopyFuture is
     *            for a local copy, instead of a remote copy. This param is used only for logging.
     */
    ProcessCopyFuture(final Process process, final String command, final String hostname) {
        fProcess = process;
        fCommand = command;
        fHostname = hostname;
    }
    
    public void cancel() {
        // destroy does not wait for the process to end; the log line follows the request
        // immediately.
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
     * stderr is read to its end before waitFor, so the child cannot stall on a full error pipe
     * while this thread waits. Any stderr text fails the copy, and in that case waitFor is never
     * reached.
     */
    public void awaitEnd() throws InterruptedException, ProtocolFulfillmentException {
        Reader stderr = null;
        try {
            // Any output on stderr is treated as a copy failure
            stderr = new InputStreamReader(new BufferedInputStream(fProcess.getErrorStream()));
            final StringBuffer buf = new StringBuffer();
            // Counts characters, not bytes; stderr is decoded with the platform default charset.
            final char[] cbuf = new char[1024];
            int bytesRead;
            while (-1 != (bytesRead = stderr.read(cbuf))) {
                buf.append(String.valueOf(cbuf, 0, bytesRead));
            }
            final String result = buf.toString();
            // Success means empty stderr; the exit status is never examined.
            if (!"".equals(result)) {
                throw new RemoteCopyErrorMessageException(result);
            }
        } catch (IOException e) {
            throw new RemoteCopyIOException(e);
        } finally {
            try {
                if (stderr != null) {
                    stderr.close();
                }
            } catch (IOException e) {
                // A failed close is only logged, so it cannot replace the result or exception
                // already produced.
                Logger.LOGGER.log(Level.WARNING, fHostname + " " + fCommand
                    + "Problem closing stderr Reader", e);
            }
        }
        Logger.LOGGER.finest(fHostname + " " + fCommand + " waiting to complete.");
        fProcess.waitFor();
        Logger.LOGGER.fine(fHostname + " " + fCommand + " finished waiting.");
    }
    
    /**
     * Wraps a read failure on stderr; the cause is kept.
     */
    private final static class RemoteCopyIOException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;
        
        RemoteCopyIOException(IOException e) {
            super(e);
            this.fBaseMsgID = new remote.RemoteCopyIO();
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    /**
     * Carries the full stderr text as the copy's error message.
     */
    private final static class RemoteCopyErrorMessageException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;
        
        RemoteCopyErrorMessageException(String result) {
            this.fBaseMsgID = new remote.RemoteCopyErrorMessage(result);
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
