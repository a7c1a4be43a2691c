package com.mathworks.addons.util;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one MATLAB function on the MATLAB thread and lets another thread block in get() until its
 * single output is stored.
 */
final class AddonsMatlabWorker extends MatlabWorker<Void>
{

    private static final boolean SHOW_OUTPUT = false;

    private static final int NUM_OUTPUT_ARGS = 1;

    private final Semaphore semaphore;
    private final Object[] args;
    private final String command;
    private AtomicReference<String> result = new AtomicReference<>();

    AddonsMatlabWorker(final String command, final Object[] args)
    {
        this.command = command;

        // Copies the arguments so later changes by the caller do not reach the feval.
        this.args = new Object[args.length];

        System.arraycopy(args, 0, this.args, 0, args.length);

        // One permit: start takes it, runOnMatlabThread releases it after feval, and get waits for
        // it.
        this.semaphore = new Semaphore(1);
    }

    @Override
    public void start()
    {
        try
        {
            // Held until the feval on the MATLAB thread has finished
            this.semaphore.acquire();
        }
        catch (InterruptedException exception)
        {
            // If interrupted here, the permit is not held, so get() will not wait and may return
            // null.
            Log.logException(exception);
        }

        super.start();
    }

    /**
     * Invoke on the MATLAB thread and store the command's result.
     *
     * @return always {@code null}
     * @throws Exception
     */
    @Override
    public Void runOnMatlabThread() throws Exception
    {
        try
        {
            // A non-String output throws ClassCastException; the finally block still releases the
            // permit.
            result.set((String) this.feval(command, this.args, NUM_OUTPUT_ARGS, SHOW_OUTPUT));
        }
        finally
        {
            this.semaphore.release();
        }

        return null;
    }

    /**
     * Invoke on the AWT event dispatch thread.
     *
     * @param params Parameters returned from {@link #runOnMatlabThread}.
     */
    @Override
    public void runOnAWTEventDispatchThread(Void params)
    {
        // Nothing to do here; the result is read through get()
    }

    public String get() throws InterruptedException
    {
        String messageFromMATLAB;

        // Releases the permit again afterwards, so repeated get() calls return the same result
        // without blocking.
        this.semaphore.acquire();

        try
        {
            messageFromMATLAB = result.get();
        }
        finally
        {
            this.semaphore.release();
        }
        return messageFromMATLAB;
    }
}
