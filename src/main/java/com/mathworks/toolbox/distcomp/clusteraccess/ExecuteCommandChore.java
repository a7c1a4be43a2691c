/*
 * Runs one shell command on a remote host over the "ssh" protocol and records its standard output,
 * standard error and exit status for later reads. executeCommand dispatches the command through
 * the inherited performRemoteCommand, then starts one daemon thread for stderr and one for stdout.
 * Each thread runs a StreamBufferer that appends everything it reads into a growing byte array.
 * The calling thread waits for the remote future to end, joins each reader for up to 20 seconds
 * and then stops it. The results and their reliability flags are copied under fLock even when a
 * step failed, while cancel may run on another thread and stop whichever readers exist.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Executes a command in the file mirror on the machine. This class is not a part of the public API.
 */

final class ExecuteCommandChore extends OneTimeChore {
    
    /**
     * The command text sent to the remote shell; it is also returned by toString and used in the
     * log prefix and in every exception message.
     */
    private final String fCommand;
    
    /**
     * Shared by the running thread and any thread calling cancel or the public getters, so the
     * bufferer references and the results are always read and written as a consistent set.
     */
    private Lock fLock = new ReentrantLock(); 
    
    // Guarded by fLock
    private StreamBufferer fStdOutBufferer = null;
    private StreamBufferer fStdErrBufferer = null;
    /**
     * Stays 0 until setExitStatus runs, so a run that was canceled or failed before collecting the
     * status reports 0.
     */
    private int fExitStatus = 0;
    /**
     * Stay null if the run never reached setStdErrStdOutAndExitStatus, for example when it was
     * canceled before buffering began.
     */
    private byte[] fStdOut = null;
    private byte[] fStdErr = null;
    /**
     * Become true only when the matching reader reached end of stream.
     */
    private boolean fStdOutReliable = false;
    private boolean fStdErrReliable = false;
    
    ExecuteCommandChore(String command, String hostname, ParameterMap initialParameters,
                        FileMirrorControl control) {
        super(hostname, initialParameters, control);
        fCommand = command;
    }
    
    /**
     * Returns false only when the chore was canceled before dispatch; it returns true once
     * dispatch has happened, and every failure is reported as a CouldNotExecuteCommandException.
     */
    public boolean runChore() throws CouldNotExecuteCommandException {
        return executeCommand();
    }
    
    ShellFuture getFuture() throws InterruptedException {
        // Narrows the inherited future to ShellFuture, which supplies the output streams and the
        // exit status used below.
        return (ShellFuture) super.getFuture();
    }
    
    /**
     * Executes a command on the file mirror and waits for the command to finish.
     */
    private boolean executeCommand() throws CouldNotExecuteCommandException {
        
        // Checking for cancellation first avoids dispatching a command whose results nobody wants.
        if (hasBeenCanceled()) {
            return false;
        }
        
        try {
            // A missing ssh protocol is treated as impossible and is turned into an AssertionError
            // in the catch below.
            ShellCommandSender sender = ((ShellCommandSender)ProtocolProvider.getInstance().getProtocolByType("ssh"));
            SimpleShellCommand command = new SimpleShellCommand(fCommand);
            Log.LOGGER.finest(logPrefix() + "About to start");
            
            try {
                // The chore's toString, i.e. the command text, is passed as the label for the
                // remote call.
                performRemoteCommand(command, sender, this.toString());
            } catch (DispatchException e) {
                throw new CouldNotDispatchRemoteCommandException(fCommand,e);
            }
            
            // Reached only after a successful dispatch; if a cancel arrives now, buffering is
            // skipped but the method still returns true.
            bufferStreamsAndAwaitEnd();
            return true;
            
        } catch (NoSuchProtocolException e) {
            // An unchecked error is used so that callers do not have to handle a case the code
            // treats as a setup fault.
            AssertionError ae = new AssertionError("Someone's removed ssh from the ProtocolProvider");
            ae.initCause(e);
            throw ae;
        }
    }
    
    /**
     * Reports a DispatchException, building its message ids from the command and the cause's plain
     * or localized message.
     */
    private static final class CouldNotDispatchRemoteCommandException extends CouldNotExecuteCommandException {
        
        CouldNotDispatchRemoteCommandException(String remoteCommand, DispatchException remoteException) {
            super(remoteCommand, remoteException);
        }

        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotDispatchRemoteCommand(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotDispatchRemoteCommand(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }

    private void bufferStreamsAndAwaitEnd() throws CouldNotExecuteCommandException {
        try {
            // A second cancellation check, because cancel may have happened during dispatch; when
            // it is skipped, the result fields keep their defaults.
            if (!hasBeenCanceled()) {
                bufferStreamsAwaitEndAndSetValues();
            }
        } catch (InterruptedException e) {
            // An interrupt while joining the readers is rethrown as a command failure that carries
            // the InterruptedException.
            throw new StreamInterruptedException(fCommand, e);
        }
    }


    private static final class StreamInterruptedException extends CouldNotExecuteCommandException {
        
        StreamInterruptedException(String remoteCommand, InterruptedException remoteException) {
            super(remoteCommand, remoteException);
        }
        
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.StreamInterrupted(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.StreamInterrupted(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * Collects the results in the finally block whatever happened, so callers can still see
     * partial output and its reliability flags after a failure.
     */
    private void bufferStreamsAwaitEndAndSetValues() throws CouldNotExecuteCommandException, InterruptedException {
        CouldNotExecuteCommandException ceEx = null;
        try {
            bufferStdOutAndStdErrorAndAwaitEnd();
        } catch (CouldNotExecuteCommandException e) {
            // Hold onto exception so that we can throw it *after* we set the other values.
            ceEx = e;
        } finally {
            try {
                // Result collection runs even when buffering threw, so whatever bytes were
                // gathered are still published.
                setStdErrStdOutAndExitStatus();
            } catch (FulfillmentException fEx) {
                // A buffering failure takes precedence; a FulfillmentException from collecting the
                // exit status is reported only when nothing else went wrong.
                if (ceEx==null) {
                    ceEx = new CouldNotFulfilRemoteCommandException(fCommand, fEx);
                }
            }
            // Throwing only after the values are set keeps the getters meaningful for the failed
            // run.
            if (ceEx!=null) {
                throw ceEx;
            }
        }
    }


    /**
     * Reports a FulfillmentException raised while collecting the exit status.
     */
    private static final class CouldNotFulfilRemoteCommandException extends CouldNotExecuteCommandException {
        
        CouldNotFulfilRemoteCommandException(String remoteCommand, FulfillmentException remoteException) {
            super(remoteCommand, remoteException);
        }
        
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFulfilRemoteCommand(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFulfilRemoteCommand(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * The stderr reader is started before stdout and is joined last, so both streams are read at
     * the same time while the command runs.
     */
    private void bufferStdOutAndStdErrorAndAwaitEnd() throws CouldNotExecuteCommandException, InterruptedException {
        try {
            startStdErrBufferer();
            bufferStdOutAndAwaitEnd();
            // A false result from the timed join is ignored here; the finally block then stops and
            // interrupts a reader that is still alive.
            fStdErrBufferer.joinReadingThread();
        } finally {
            // Stops the stderr reader even when stdout handling threw, so no reader thread is left
            // running after this method.
            fStdErrBufferer.stopThread();
        }
    }

    private void bufferStdOutAndAwaitEnd() throws CouldNotExecuteCommandException, InterruptedException {
        try {
            startStdOutBufferer();
            // Blocks until the remote command ends; a FulfillmentException from this wait is
            // wrapped as the stdout-buffer failure below.
            awaitEndOfFuture();
            Log.LOGGER.finest(logPrefix() + "Remote call finished");
            // Stdout is joined only after the future ends, giving the reader up to 20 seconds to
            // drain what remains.
            fStdOutBufferer.joinReadingThread();
        } catch (FulfillmentException e) {
            throw new CouldNotFulfilRemoteCommandStdOutBufferException(fCommand, e);
        } finally {
            // After a successful join this only sets the stop flag and logs, because the thread is
            // no longer alive.
            fStdOutBufferer.stopThread();
        }
    }


    /**
     * Reports a FulfillmentException raised while waiting for the remote command during stdout
     * buffering.
     */
    private static final class CouldNotFulfilRemoteCommandStdOutBufferException extends CouldNotExecuteCommandException {
        
        CouldNotFulfilRemoteCommandStdOutBufferException(String remoteCommand, FulfillmentException remoteException) {
            super(remoteCommand, remoteException);
        }

        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotFulfilRemoteCommandStdOutBuffer(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotFulfilRemoteCommandStdOutBuffer(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }

    private void startStdOutBufferer() throws CouldNotExecuteCommandException {
        // The bufferer is created under fLock so a concurrent cancel either sees no bufferer or
        // sees one whose thread has already started.
        fLock.lock();
        try {
            fStdOutBufferer = createAndStartStreamBufferer("stdout", getFuture().getInputStream());
        } catch (InterruptedException e) {
            throw new StdOutStreamInterruptedException(fCommand, e);
        } catch (RemoteStreamException e) {
            throw new CouldNotExecuteCommandRemoteStreamException(fCommand, e);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Reports an interrupt raised while fetching the future needed for the stdout stream.
     */
    private static final class StdOutStreamInterruptedException extends CouldNotExecuteCommandException {

        StdOutStreamInterruptedException(String remoteCommand, InterruptedException remoteException) {
            super(remoteCommand, remoteException);
        }

        protected BaseMsgID getFilledMessage() {
            return new remote.StdOutStreamInterrupted(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.StdOutStreamInterrupted(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }


    /**
     * Reports a RemoteStreamException raised while obtaining either output stream; stdout and
     * stderr both use it.
     */
    private static final class CouldNotExecuteCommandRemoteStreamException extends CouldNotExecuteCommandException {
        
        CouldNotExecuteCommandRemoteStreamException(String remoteCommand, RemoteStreamException remoteException) {
            super(remoteCommand, remoteException);
        }

        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotExecuteCommandRemoteStream(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotExecuteCommandRemoteStream(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }
    
    /**
     * Mirrors startStdOutBufferer for the error stream, holding fLock for the same reason.
     */
    private void startStdErrBufferer() throws CouldNotExecuteCommandException {
        fLock.lock();
        try {
            fStdErrBufferer = createAndStartStreamBufferer("stderr", getFuture().getErrorStream());
        } catch (InterruptedException e) {
            throw new StdErrStreamInterruptedException(fCommand, e);
        } catch (RemoteStreamException e) {
            throw new CouldNotExecuteCommandRemoteStreamException(fCommand, e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class StdErrStreamInterruptedException extends CouldNotExecuteCommandException {

        StdErrStreamInterruptedException(String remoteCommand, InterruptedException remoteException) {
            super(remoteCommand, remoteException);
        }

        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.StdErrStreamInterrupted(getRemoteCommand(), getExceptionCause().getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.StdErrStreamInterrupted(getRemoteCommand(), getExceptionCause().getLocalizedMessage());
        }
    }
                
    private StreamBufferer createAndStartStreamBufferer(String name, InputStream stream) {
        StreamBufferer streamBufferer = new StreamBufferer(name, stream, this); 
        Thread streamBuffererThread = new Thread(streamBufferer, logPrefix()+"."+streamBufferer.fName); 
        // The thread is recorded before it starts, so stopThread and joinReadingThread never see a
        // null thread once this returns.
        streamBufferer.setThread(streamBuffererThread);
        // A daemon thread does not keep the JVM alive if a read never returns.
        streamBuffererThread.setDaemon(true);
        streamBuffererThread.start();
        return streamBufferer;
    }
    
    /**
     * Stderr and stdout are recorded before the exit status, so a FulfillmentException from
     * getExitStatus still leaves both streams' bytes and flags published.
     */
    private void setStdErrStdOutAndExitStatus() throws FulfillmentException, InterruptedException {
        ShellFuture future = getFuture();
        setStdErr(fStdErrBufferer.getBytes(), fStdErrBufferer.areBytesReliable());
        setStdOut(fStdOutBufferer.getBytes(), fStdOutBufferer.areBytesReliable());
        setExitStatus(future.getExitStatus());        
    }

    public String toString() {
        return fCommand;
    }
    
    private void setExitStatus(int exitStatus) {
        fLock.lock();
        try {
            fExitStatus = exitStatus;
        } finally {
            fLock.unlock();
        }
    }
    
    public int getExitStatus() {
        fLock.lock();
        try {
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
    }
    
    private void setStdOut(byte[] stdOut, boolean isReliable) {
        fLock.lock();
        try {
            fStdOut = stdOut;
            fStdOutReliable = isReliable;
        } finally {
            fLock.unlock();
        }
    }
    
    public byte[] getStdOut() {
        fLock.lock();
        try {
            return fStdOut;
        } finally {
            fLock.unlock();
        }
    }

    public boolean isStdoutReliable() {
        fLock.lock();
        try {
            return fStdOutReliable;
        } finally {
            fLock.unlock();
        }
    }

    private void setStdErr(byte[] stdErr, boolean isReliable) {
        fLock.lock();
        try {
            fStdErr = stdErr;
            fStdErrReliable = isReliable;
        } finally {
            fLock.unlock();
        }
    }
    
    public byte[] getStdErr() {
        fLock.lock();
        try {
            return fStdErr;
        } finally {
            fLock.unlock();
        }
    }

    public boolean isStderrReliable() {
        fLock.lock();
        try {
            return fStdErrReliable;
        } finally {
            fLock.unlock();
        }
    }

    public String logPrefix() {
        // For command "ls" on host "node1" this yields "Execute ls @node1 : ".
        return "Execute " + fCommand+ " @" + getHostname()  +  " : ";
    }

    
    public void cancel() {
        // Marking the chore canceled first means later hasBeenCanceled checks in executeCommand
        // see it before any new reader can start.
        super.cancel();
        fLock.lock();
        try {
            // The nested try/finally stops the stderr reader even if stopping the stdout reader
            // throws.
            try {
                if (fStdOutBufferer!=null) {
                    fStdOutBufferer.stopThread();
                }
            } finally {
                if (fStdErrBufferer!=null) {
                    fStdErrBufferer.stopThread();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during cancel is only logged; cancel itself never throws it.
            Log.LOGGER.log(Level.FINE, "Interrupted during cancel", e);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Reads one stream on its own thread until end of stream or until stopThread is called, and
     * records whether the whole stream was read.
     */
    private static final class StreamBufferer implements Runnable {
        
        /**
         * 20 * 1000 ms = 20 s; the warning divides by 1000 to log "20 seconds".
         */
        private static final long JOIN_TIMEOUT = 20*1000;
        
        private final InputStream fIn;
        private final ExecuteCommandChore fChore;
        private final String fName;
        /**
         * Separate from the chore's lock, so the reader thread never has to take the chore's lock
         * to update its own state.
         */
        private final Lock fLock = new ReentrantLock();
        /**
         * Stays null until setThread is called with the reading thread, before that thread starts.
         */
        private Thread fThread; // Guarded by fLock
        /**
         * Starts as an empty array and is only replaced by new arrays, so getBytes never returns
         * null.
         */
        private byte[] fBytes = new byte[0]; // Guarded by fLock
        /**
         * Cleared by stopThread; the read loop checks it only after each read returns.
         */
        private boolean fKeepReading = true; // Guarded by fLock
        /**
         * Set to true only when end of stream was seen; every other exit from run sets it false.
         */
        private boolean fAreBytesReliable = false; // Guarded by fLock
        
        /**
         * Stream buffer for stdout or stderr.
         */
        StreamBufferer(String name, InputStream in, ExecuteCommandChore chore) {
            fIn = in;
            fChore = chore;
            fName = name;
        }
        
        /**
         * @return bytes that have been written to the stream.
         * Note that if areBytesReliable()==false, these bytes should not be trusted.
         */
        byte[] getBytes() {
            fLock.lock();
            try { 
                return fBytes;  
            } finally { 
                fLock.unlock(); 
            }
        }
        
        /**
         * @return true if the bytes returned by getBytes() can be trusted, and false otherwise.
         */
        boolean areBytesReliable() {
            fLock.lock();
            try { 
                return fAreBytesReliable;  
            } finally { 
                fLock.unlock(); 
            }
        }

        /**
         * Waits for this object's stream-reading thread to complete. 
         * This method will block until the stream-reading thread 
         * completes or JOIN_TIMEOUT milliseconds elapses, whichever 
         * occurs first.
         * 
         * @return - true if the thread completes; false if the 
         *           thread does not complete immediately after 
         *           JOIN_TIMEOUT milliseconds.
         * @throws InterruptedException - If the current thread is  
         *         interrupted while waiting.
         */
        boolean joinReadingThread() throws InterruptedException {
            // Non-null because createAndStartStreamBufferer sets the thread before starting it.
            final Thread thd = getThread();
            Log.LOGGER.finest(fChore.logPrefix() +fName+ " waiting to join thread " +thd);
            // Waits at most JOIN_TIMEOUT, then reports a still-running thread by returning false
            // instead of waiting longer.
            thd.join(JOIN_TIMEOUT); 
            if (thd.isAlive()) {
                Log.LOGGER.warning(fChore.logPrefix() +fName+ " failed to join thread "
                                   + thd + " after "+ (JOIN_TIMEOUT/1000) + " seconds.");
                return false;
            } else {
                Log.LOGGER.finest(fChore.logPrefix() +fName+ " joined thread " +thd);
                return true;
            }
        }

        /**
         * The stream-reading thread, i.e. the thread this object's run() 
         * method is executed on, which makes the blocking read calls.
         * 
         * @return the stream-reading thread.
         */
        private Thread getThread() {
            fLock.lock();
            try { 
                return fThread;  
            } finally { 
                fLock.unlock(); 
            }
        }

        /**
         * Sets whether or not this object determined all of the 
         * data from its underlying stream was downloaded/written 
         * successfully.
         * 
         * @param areBytesReliable - true if the data written to  
         *               the underlying stream was transfered 
         *               successfully and false otherwise.
         */
        private void setBytesReliable(boolean areBytesReliable) {
            fLock.lock();
            try { 
                fAreBytesReliable = areBytesReliable;  
            } finally { 
                fLock.unlock(); 
            }
        }
        
        /**
         * Sets the stop flag and interrupts a live thread; a read that responds to the interrupt
         * ends as an InterruptedIOException in run, otherwise the loop exits after the current
         * read returns.
         */
        void stopThread() throws InterruptedException {
            Log.LOGGER.finest(fChore.logPrefix() +fName+ " stopThread() called.");
            fLock.lock();
            try {
                fKeepReading = false;
            } finally {
                fLock.unlock();
            }
            // Called only on bufferers built by createAndStartStreamBufferer, so the thread is
            // already set.
            Thread threadToInterrupt = getThread();
            if (threadToInterrupt.isAlive()) {
                Log.LOGGER.fine(fChore.logPrefix() +fName+ " Interrupting " +threadToInterrupt);
                threadToInterrupt.interrupt();
            } else {
                Log.LOGGER.finest(fChore.logPrefix() +fName+ " " +threadToInterrupt+ " is not alive");
            }
        }
        
        public void run() {
            Log.LOGGER.fine(fChore.logPrefix() +fName+ " started on " + fThread);
            int bytesRead = 0;
            try {
                // Records the running thread again; it is the same thread that was set before
                // start.
                setThread(Thread.currentThread());
                byte[] buffer = new byte[1024];
                do {
                    bytesRead = fIn.read(buffer);
                    // A read of 0 bytes adds nothing, and -1 marks end of stream; only positive
                    // counts are appended.
                    if (bytesRead > 0) {
                        appendBytes(buffer, bytesRead);
                    } 
                    buffer = new byte[1024];
                } while (keepReading() && bytesRead != -1);
                // A loop stopped before end of stream leaves partial bytes, so they are marked
                // unreliable.
                if (bytesRead == -1) {
                    Log.LOGGER.fine(fChore.logPrefix() +fName+ " finished reading stream.");
                    setBytesReliable(true);
                } else {
                    Log.LOGGER.warning(fChore.logPrefix() +fName+ " did not finish reading stream");
                    setBytesReliable(false);
                }
                Log.LOGGER.fine(fChore.logPrefix() +fName+ " finished.");                
            } catch (InterruptedIOException e) {
                setBytesReliable(false);
                Log.LOGGER.log(Level.WARNING, fChore.logPrefix() +fName+ " interrupted while reading. " + fName + " end not detected.", e);
            } catch (IOException e) {
                setBytesReliable(false);
                // Other read failures are attached to the chore through addThrowable rather than
                // thrown, since nothing on this thread would catch them.
                final CouldNotFinishReadingStreamsIOException exception = new CouldNotFinishReadingStreamsIOException(fName, fChore.getCommand(), e);
                exception.fillInStackTrace();
                fChore.addThrowable(exception);
            } catch (RuntimeException e) {
                setBytesReliable(false);
                final CouldNotFinishReadingStreamsRuntimeException exception = new CouldNotFinishReadingStreamsRuntimeException(fName, fChore.getCommand(), e);
                exception.fillInStackTrace();
                fChore.addThrowable(exception);
            }
        }
        
        private boolean keepReading() {
            fLock.lock();
            try { 
                return fKeepReading;  
            } finally { 
                fLock.unlock(); 
            }
        }
        
        private void setThread(Thread thread) {
            fLock.lock();
            try { 
                fThread = thread;  
            } finally { 
                fLock.unlock(); 
            }
        }
        
        /**
         * Grows the array to the exact new size, for example 1500 held bytes plus a 1024-byte read
         * give a 2524-byte array with the old bytes copied first and the new chunk after them.
         */
        private void appendBytes(byte[] newBytes, int numBytes) {
            fLock.lock();
            try {
                byte[] oldBytes = fBytes;
                fBytes = new byte[oldBytes.length + numBytes];
                System.arraycopy(oldBytes, 0, fBytes, 0, oldBytes.length);
                System.arraycopy(newBytes, 0, fBytes, oldBytes.length, numBytes);
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * Carries an IOException from a stream reader together with the stream name and command, which
     * go into its message ids.
     */
    private static final class CouldNotFinishReadingStreamsIOException extends RemoteMachineException {
		
        private final String fStreamName;
        private final String fRemoteCommand;
        private final Exception fCause;
        
        CouldNotFinishReadingStreamsIOException(String name, String remoteCommand, IOException exception) {
            super(exception);
            fRemoteCommand = remoteCommand;
            fStreamName = name;
            fCause = exception;
        }

        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFinishReadingStreamsIO(fStreamName, fRemoteCommand, fCause.getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFinishReadingStreamsIO(fStreamName, fRemoteCommand, fCause.getLocalizedMessage());
        }
	}
    
    /**
     * Same as the IOException variant, but for a RuntimeException thrown while reading.
     */
    private static final class CouldNotFinishReadingStreamsRuntimeException extends RemoteMachineException {
		
        private final String fStreamName;
        private final String fRemoteCommand;
        private final Exception fCause;
        
        CouldNotFinishReadingStreamsRuntimeException(String name, String remoteCommand, RuntimeException exception) {
            super(exception);
            fRemoteCommand = remoteCommand;
            fStreamName = name;
            fCause = exception;
        }

        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFinishReadingStreamsRuntime(fStreamName, fRemoteCommand, fCause.getMessage());
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFinishReadingStreamsRuntime(fStreamName, fRemoteCommand, fCause.getLocalizedMessage());
        }
	}

    /**
     * @return the command to execute.
     */
    private String getCommand() {
        // Used by StreamBufferer to put the command text into its read-failure exceptions.
        return fCommand;
    }
}
