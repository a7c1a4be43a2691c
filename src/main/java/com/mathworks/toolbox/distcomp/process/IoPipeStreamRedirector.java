package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * A class that manages streaming of data between a {@link IoPipeInputStream} and
 * an {@link OutputStream}.
 */
final class IoPipeStreamRedirector implements Runnable {

    private static final Logger LOGGER = PackageInfo.LOGGER;

    /** input stream */
    private final IoPipeInputStream fInput;

    /** output stream */
    private final OutputStream fOutput;

    // Used to signal when EOF is detected.

    private final Lock      fEofLock      = new ReentrantLock();
    private final Condition fEofCondition = fEofLock.newCondition();
    private boolean         fEof          = false;

    /**
     * Constructor.
     *
     * @param input  {@link IoPipeInputStream} which owns the original data to
     *               stream (e.g. the fInputStream or fErrorStream of a {@link
     *               ProcessImpl})
     * @param output {@link OutputStream} into which to dump this chunk of
     *               data.
     */
    IoPipeStreamRedirector(IoPipeInputStream input, OutputStream output) {
        fInput = input;
        fOutput = output;
    }

    /**
     * This is called from the finally block in run(), so waiters are released after an IOException
     * as well as at a normal end.
     */
    private void signalEof() {
        fEofLock.lock();
        try {
            fEof = true;
            fEofCondition.signalAll();
            LOGGER.log(DistcompLevel.SIX,
                    "IoPipeStreamRedirector: signaled EoF");
        } finally {
            fEofLock.unlock();
        }
    }

    /**
     * Wait for the Eof to be reached in this Stream.
     * @return true if Eof was reached; false otherwise.
     * @throws InterruptedException If thread interrupted while waiting for
     *                              Eof to be reached.
     */
    boolean awaitEof() throws InterruptedException {
        fEofLock.lock();
        try {
            // If EOF was already signalled, this returns at once, so calls made after run() has
            // finished do not block.
            if ( ! fEof ) {
                LOGGER.log(DistcompLevel.SIX,
                        "IoPipeStreamRedirector: waiting for EoF");
                fEofCondition.await();
                LOGGER.log(DistcompLevel.SIX,
                        "IoPipeStreamRedirector: finished waiting for EoF");
            }
            return fEof;
        } finally {
            fEofLock.unlock();
        }
    }


    /**
     * Redirect data from the fInput stream to the fOutput stream. This will
     * continue to feed data from the fInput to the fOutput until EOF is reached.
     */
    @Override
    public void run() {
        try {
            LOGGER.log(DistcompLevel.SIX,
                    "IoPipeStreamRedirector: run() redirector.");
            int readResult;
            do {
                readResult = fInput.read();

                if (readResult != -1) {
                    // Bytes are copied one at a time, with a flush after each. Output reaches the
                    // target promptly, at the cost of one write and one flush per byte.
                    fOutput.write(readResult);
                    fOutput.flush();
                }

            } while (readResult != -1);
            // The input is closed only at a normal end. After an IOException it is left open here.
            fInput.close();

        } catch (IOException e) {
            // Errors are logged, not rethrown. The thread ends and any awaitEof() callers are
            // released.
            LOGGER.log(DistcompLevel.TWO,
                    "IoPipeStreamRedirector: Problem in redirector.", e);
        } finally {
            signalEof();
            LOGGER.log(DistcompLevel.SIX,
                    "IoPipeStreamRedirector: finished run() redirector.");
        }
    }
}
