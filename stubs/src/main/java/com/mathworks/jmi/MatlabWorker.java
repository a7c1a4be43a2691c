/*
 * Stand-in for the host's engine worker: runs work on the engine's thread, then hands the result
 * to the Swing event thread. A function that the engine does not have, called for outputs, fails
 * as the engine reports it ("Undefined function"); a failure in the engine reaches
 * handleException as one from MATLAB, which shows its message.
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
                SwingUtilities.invokeLater(() -> handleException(e, e instanceof MatlabException));
            }
        });
    }

    protected void handleException(Exception ex, boolean fromMatlab) {
        if (fromMatlab) {
            Matlab.log("error: " + ex.getMessage());
        } else {
            Log.logException(ex);
        }
    }

    /**
     * Only logs the command here; nothing runs and no MatlabException is thrown, unlike the host's
     * worker, which evaluates the command in MATLAB.
     */
    protected void eval(final String command) throws MatlabException {
        Matlab.log("eval " + command);
    }

    protected Object feval(String function, Object[] args, int nargout) throws Exception {
        final Object result = Matlab.mtFeval(function, args, nargout);
        if (result == null && nargout > 0) {
            throw new MatlabException("Undefined function '" + function + "': the engine has no such function to give outputs");
        }
        return result;
    }

    protected Object feval(String function, Object[] args, int nargout, boolean showOutput) throws Exception {
        return feval(function, args, nargout);
    }
}
