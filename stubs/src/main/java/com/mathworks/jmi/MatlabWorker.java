/*
 * Stand-in for the host's engine worker: runs work on the engine's thread, then hands the result
 * to the Swing event thread.
 */
package com.mathworks.jmi;

import com.mathworks.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public abstract class MatlabWorker<T> {
    private static final ExecutorService ENGINE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "engine");
        t.setDaemon(true);
        return t;
    });

    public MatlabWorker() {
    }

    public MatlabWorker(final MatlabMCR matlab) {
    }

    public abstract T runOnMatlabThread() throws Exception;

    public abstract void runOnAWTEventDispatchThread(T result);

    public void start() {
        ENGINE_THREAD.submit(() -> {
            try {
                final T result = runOnMatlabThread();
                SwingUtilities.invokeLater(() -> runOnAWTEventDispatchThread(result));
            } catch (Exception e) {
                SwingUtilities.invokeLater(() -> handleException(e, false));
            }
        });
    }

    protected void handleException(Exception ex, boolean usedDefault) {
        Log.logException(ex);
    }

    protected void eval(final String command) throws MatlabException {
        Matlab.log("eval " + command);
    }

    protected Object feval(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }

    protected Object feval(String function, Object[] args, int nargout, boolean showOutput) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }
}
