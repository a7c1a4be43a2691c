package com.mathworks.appmanagement;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one MATLAB command through feval with a single output. get() blocks while the command is
 * running.
 */
final class AddonsMatlabWorker extends MatlabWorker<Void> {

    private static final boolean SHOW_OUTPUT = false;
    private static final int NUM_OUTPUT_ARGS = 1;
    
    private final Semaphore semaphore;
    private final Object[] args;
    private final String command;
    // Use this instance variable to store the return value of MATLAB command.
	private AtomicReference<String> result;

    AddonsMatlabWorker(String command, Object[] args) {
        super();
        this.command = command;
        this.result = new AtomicReference<String>();
        this.args = new Object[args.length];
        // The array is copied, so later changes to the caller's array do not reach the command.
        System.arraycopy(args, 0, this.args, 0, args.length);
        this.semaphore = new Semaphore(1);
    }
    
    @Override
    public void start() {
        try {
            // Released in runOnMatlabThread once the command finishes, so get() waits for it.
            semaphore.acquire();
        } catch (InterruptedException ex) {
            Log.logException(ex);
        } 
        super.start();
    }
    
    /**
     * The actual doInBackground method on a matlab thread
     * @return null
     * @throws Exception
     */
    @Override
    public Void runOnMatlabThread() throws Exception {
        try {
            Object obj = feval(command, args, NUM_OUTPUT_ARGS, SHOW_OUTPUT);
            // A non-String return value throws ClassCastException here. The finally block still
            // releases the permit.
            result.set((String)obj);
        } finally {
            semaphore.release();
        }
        
        return null;
    }

    // The result is stored in the result instance variable
    @Override
    public void runOnAWTEventDispatchThread(Void result) {}

    /**
     * Gets the result of the MATLAB command evaluated, waiting until the command has finished.
     */
    public String get() throws InterruptedException {
        // This returns null if the command threw before set() ran.
        semaphore.acquire();
        try {
            return result.get();
        } finally {
            semaphore.release();
        }
    }

}
