/*
 * Runs a child process through native calls and exposes it as a java.lang.Process. start passes
 * the three stream pipes and the environment to nativeStart. It then launches a daemon waiter
 * thread that blocks in nativeWaitFor and publishes the exit value under fProcessExitLock. If
 * redirect targets were given, it also launches daemon threads that copy stdout or stderr into
 * them. waitFor, exitValue and destroy read that shared exit state, and waitFor also waits for
 * every active redirection to finish. start has to run before any of these, since they rely on
 * fProcessPtr and on the waiter thread.
 */
package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.parallel.pctutil.NullInputStream;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * This class handles child processes of the JVM process.
 */
public class ProcessImpl extends Process {

    private static final Logger LOGGER = PackageInfo.LOGGER;

    /**
     * System property giving the seconds destroy waits after nativeTerminate before it calls
     * nativeKill.
     */
    private static final String TERMINATE_TIMEOUT_SECONDS
	= "com.mathworks.toolbox.distcomp.process.terminateTimeout";
    private static final long   DEFAULT_TERMINATE_TIMEOUT_SECONDS = 10;

    static {
        // Loads the library behind this class's native methods when the class is initialized; if
        // loading fails, an UnsatisfiedLinkError is raised and the class cannot be used.
        System.loadLibrary("nativepctprocess");
    }

    /**
     * Pointer to the native process, set when the process is started
     */
    private long fProcessPtr = 0L;

    /**
     * Streams give access to the child process STDIN, STDOUT and STDERR.
     * STDIN is represented as an OutputStream, and STDOUT and STDERR are
     * represented as InputStreams.
     */
    private final IoPipeInputStream  fInputStream;
    private final IoPipeInputStream  fErrorStream;
    private final IoPipeOutputStream fOutputStream;

    /**
     *  Machinery used to redirect from InputStream to some OutputStream.
     */
    private final IoPipeStreamRedirector fStdOutRedirector;
    /**
     * A redirector is null when no target was given for that stream, and that choice decides what
     * getInputStream and getErrorStream return.
     */
    private final IoPipeStreamRedirector fStdErrRedirector;
    

    /** Used to signal exiting of process once it is detected */

    private       Lock      fProcessExitLock      = new ReentrantLock();
    /**
     * Guards fExitValue and fHasExited, which the waiter thread sets under this lock before it
     * signals this condition.
     */
    private       Condition fProcessExitedCondition =
        fProcessExitLock.newCondition();

    private int     fExitValue;
    /**
     * Changes from false to true once, when the waiter thread records the exit; fExitValue has
     * meaning only after that.
     */
    private boolean fHasExited = false;

    /*
     *  Dummy input stream for when output/error stream is redirected.
     */
    private final static InputStream NULL_INPUT_STREAM = new NullInputStream();

    /**
     * Constructor
     */
    ProcessImpl() {
	// No redirect targets, so both getInputStream and getErrorStream return the raw pipe streams.
	this(null, null);
    }

    /**
     * A non-null target builds a redirector over that pipe, but copying only starts once start
     * calls redirectOutputStreams.
     */
    ProcessImpl(OutputStream stdOutRedirect, OutputStream stdErrRedirect) {
        fInputStream = new IoPipeInputStream();
        fErrorStream = new IoPipeInputStream();
        fOutputStream = new IoPipeOutputStream();

        fStdOutRedirector = stdOutRedirect == null
            ? null
            : new IoPipeStreamRedirector(fInputStream, stdOutRedirect);
        fStdErrRedirector = stdErrRedirect == null
            ? null
            : new IoPipeStreamRedirector(fErrorStream, stdErrRedirect);
    }

    /**
     * @see Process#getOutputStream()
     */
    @Override
    public OutputStream getOutputStream() {
        return fOutputStream;
    }

    /**
     * @see Process#getInputStream()
     */
    @Override
    public InputStream getInputStream() {
	// When stdout is redirected, the redirector thread is the reader of fInputStream, so callers
	// get the shared NULL_INPUT_STREAM instead of a second reader.
	if ( fStdOutRedirector == null ) {
	    return fInputStream;
	} else {
	    return NULL_INPUT_STREAM;
	}
    }

    /**
     * @see Process#getErrorStream()
     */
    @Override
    public InputStream getErrorStream() {
	// Same rule as getInputStream, applied to the stderr pipe and its redirector.
	if ( fStdErrRedirector == null ) {
	    return fErrorStream;
	} else {
	    return NULL_INPUT_STREAM;
	}
    }

    /**
     * @see Process#waitFor()
     */
    @Override
    public int waitFor() throws InterruptedException {
        // Waits for the recorded exit first, then for each active redirector to reach end of
        // stream, so redirected output has been copied before the code is returned. An interrupt
        // during either wait propagates.
        waitForProcessExit();
        waitForRedirection();
        return fExitValue;
    }

    /**
     * @see Process#exitValue()
     */
    @Override
    public int exitValue() {
        // Reads the exit state under the lock and throws IllegalThreadStateException until the
        // waiter has recorded an exit.
        fProcessExitLock.lock();
        try {
            if (!fHasExited) {
                throw new IllegalThreadStateException("process hasn't exited");
            }
            return fExitValue;
        } finally {
            fProcessExitLock.unlock();
        }
    }

    /**
     * Get maximum time to wait for terminating.  Allow override from system
     * property.
     */
    private long getTerminateTimeout() {

	// Long.getLong falls back to the default when the property is missing or not a number; for
	// example, setting the property to 30 gives 30 seconds.
	return Long.getLong(TERMINATE_TIMEOUT_SECONDS,
			    DEFAULT_TERMINATE_TIMEOUT_SECONDS);
    }

    /**
     * destroy this process.
     */
    @Override
    public void destroy() {
        // Only checked when assertions are enabled; destroy needs start to have set fProcessPtr.
        assert (fProcessPtr != 0L) : "Process is NULL";

        // Asks for a graceful end only if the waiter thread has not yet recorded an exit.
        if ( ! fHasExited ) {
            LOGGER.log(DistcompLevel.SIX,
		    "ProcessImpl.destroy(): terminating process");

            nativeTerminate(fProcessPtr);
        }
	// Waits up to the terminate timeout (10 seconds by default) without throwing on interrupt.
	waitForProcessExitUninterruptibly(getTerminateTimeout(),
		TimeUnit.SECONDS);
        // If the process is still running after the wait, nativeKill forces it; destroy does not
        // wait again after the kill.
        if ( ! fHasExited ) {
            LOGGER.log(DistcompLevel.ONE,
	        "ProcessImpl.destroy(): process failed to respond to "
		+ "terminate after 10 seconds - killing");

            nativeKill(fProcessPtr);
        }
        closeAllStreams();
    }

    /**
     * Start a process with the given command line, in the given directory.
     *
     * @param commandArray        An array of String arguments, one per
     *                            command-line element
     * @param directory           of process
     * @param environment          map of environmental variable assignments
     * @param redirectErrorStream whether the error stream should be redirected
     *                            to the output stream
     * @throws java.io.IOException If the process could not be started for any
     *                             reason.
     */
    void start(
	    String[]             commandArray,
	    String               directory,
	    Map<String, String>  environment,
	    boolean              redirectErrorStream,
	    String               username,
	    String               password)
        throws IOException,
               InvalidUserOrPasswordException
    {
        

        // fInputStream's pipe goes to the inputPipe parameter, fErrorStream's to errorPipe and
        // fOutputStream's to outputPipe.
        final IoPipe stdinIoPipe  = this.fInputStream.getIoPipe();
        final IoPipe stderrIoPipe = this.fErrorStream.getIoPipe();
        final IoPipe stdoutIoPipe = this.fOutputStream.getIoPipe();

        // nativeStart is static synchronized, so starts across all instances run one at a time.
        // The key and value arrays come from the same unchanged map, so index i of each forms one
        // pair. If this throws, no thread has been started and fProcessPtr stays 0.
        this.fProcessPtr = nativeStart(
            commandArray,
            directory,
            environment.keySet().toArray(new String[environment.size()]),
            environment.values().toArray(new String[environment.size()]),
            redirectErrorStream,
            stdinIoPipe,
            stderrIoPipe,
            stdoutIoPipe,
	    username,
	    password
        );


	// Waits on its own thread so that waitFor and destroy can use the lock and condition, with or
	// without a timeout.
	Runnable waiter =
            new Runnable() {
                @Override
                public void run() {
                    int exitValue = nativeWaitFor(fProcessPtr);

                    fProcessExitLock.lock();
                    try {
                        // Both fields are set under the lock before signalAll, so every waiting
                        // thread sees the exit value once it sees fHasExited.
                        fExitValue = exitValue;
                        fHasExited = true;
                        LOGGER.log(
                            DistcompLevel.SIX,
                            "ProcessImpl.destroy(): signalling process has " +
                                "ended with exit value: " + fExitValue
                        );
                        fProcessExitedCondition.signalAll();
                    } finally {
                        fProcessExitLock.unlock();
                    }
                }
            };

	// Daemon, so a child that is still running does not keep the JVM alive.
	Thread thread = new Thread(waiter, "process waiter");
	thread.setDaemon(true);
        thread.start();

        // Reached only if nativeStart returned normally.
        redirectOutputStreams();
    }

    /**
     * Start the threads to redirect to output stream(s).
     */
    private void redirectOutputStreams() {

	// One daemon thread per configured target; each copies a byte at a time, flushing after each
	// byte, until end of stream, then signals EOF.
	if ( fStdOutRedirector != null ) {
	    Thread stdoutRedirectThread = new Thread(
                    fStdOutRedirector, "ProcessImpl stdout redirection");
            stdoutRedirectThread.setDaemon(true);
            stdoutRedirectThread.start();
	}

	if ( fStdErrRedirector != null ) {
	    Thread stderrRedirectThread = new Thread(
		fStdErrRedirector, "ProcessImpl stderr redirection");
	    stderrRedirectThread.setDaemon(true);
	    stderrRedirectThread.start();
	}
    }

    /**
     * Checks stdout's redirector, then stderr's; run signals EOF in a finally block, so a read
     * error also ends this wait.
     */
    private void waitForRedirection() throws InterruptedException {
        if ( fStdOutRedirector != null ) {
            fStdOutRedirector.awaitEof();
        }
        if ( fStdErrRedirector != null ) {
            fStdErrRedirector.awaitEof();
        }
    }

    private void waitForProcessExit() throws InterruptedException {
        fProcessExitLock.lock();
        try {
            while ( ! fHasExited ) {
                // The loop re-checks fHasExited after every wakeup, including spurious ones.
                fProcessExitedCondition.await();
            }
        } finally {
            fProcessExitLock.unlock();
        }
    }

    /**
     * awaitNanos returns the time left, so repeated wakeups draw down one budget. For example, 10
     * seconds starts at 10,000,000,000 ns; a wakeup after 4 s leaves about 6,000,000,000 and the
     * loop waits again. At zero or below it returns even if the process has not exited. An
     * interrupt leaves timeoutNS unchanged and the loop waits again.
     */
    private void waitForProcessExitUninterruptibly(long timeout,
						   TimeUnit unit) {
	boolean      intInterrupt = false;
	long         timeoutNS    = unit.toNanos(timeout);

	fProcessExitLock.lock();
	try {
	    while ( ! fHasExited ) {
		if ( timeoutNS <= 0 ) {
		    return;
		}
		try {
		    timeoutNS =
			fProcessExitedCondition.awaitNanos(timeoutNS);
		} catch ( InterruptedException e ) {
		    intInterrupt = true;
		}
	    }
	} finally {
	    fProcessExitLock.unlock();
	    // Restore the interrupt status swallowed while waiting.
	    if ( intInterrupt ) {
		Thread.currentThread().interrupt();
	    }
	}
    }

    /**
     * Each close has its own try, so one failure does not stop the others; errors are only logged.
     */
    private void closeAllStreams() {
        try {
            fInputStream.close();
        } catch (IOException e) {
            LOGGER.log(DistcompLevel.ONE, "Failed to close InputStream");
        }
        try {
            fOutputStream.close();
        } catch (IOException e) {
            LOGGER.log(DistcompLevel.ONE, "Failed to close OutputStream");
        }
        try {
            fErrorStream.close();
        } catch (IOException e) {
            LOGGER.log(DistcompLevel.ONE, "Failed to close ErrorStream");
        }
    }

    /**
     * Finalizer.
     *
     * @throws java.lang.Throwable if a problem is encountered during
     *                             finalization
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            LOGGER.finest(getClass().getSimpleName() + " finalize started");
            // The value nativeFinalize returns replaces the stored process pointer.
            this.fProcessPtr = nativeFinalize(fProcessPtr);
        } finally {
            super.finalize();
        }
    }

    /*
     * Native methods
     */

    private synchronized static native long nativeStart(
        String[] cmdarray,
        String directory,
        String[] environmentKeys,
        String[] environmentValues,
        boolean redirectErrorStream,
        IoPipe inputPipe,
        IoPipe errorPipe,
        IoPipe outputPipe,
	String username,
	String password
    ) throws IOException, InvalidUserOrPasswordException;

    /**
     * Called only from the waiter thread, which stores its result as the exit value.
     */
    private static native int nativeWaitFor(long processAddress);

    /**
     * destroy calls this first and calls nativeKill only if the process has not exited within the
     * terminate timeout.
     */
    private static native void nativeTerminate(long processAddress);

    private static native void nativeKill(long processAddress);

    private static native long nativeFinalize(long processAddress);

}
