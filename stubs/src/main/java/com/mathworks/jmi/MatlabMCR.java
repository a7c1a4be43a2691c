/*
 * Stand-in for the host's handle on the running language runtime of this process: the engine is
 * not here, so a command is shown. Work for the engine's thread runs on the engine stand-in's
 * thread, after the requests queued before it (so the engine is ready and idle when it runs); a
 * function call is answered as the engine stand-in answers it.
 */
package com.mathworks.jmi;

import com.mathworks.mvm.context.MvmContext;

public class MatlabMCR {
    public void evalNoOutput(String command) {
        Matlab.log("eval " + command);
    }

    public void whenMatlabReady(Runnable work) {
        MvmContext.get().getExecutor().execute(work);
    }

    public void whenMatlabIdle(Runnable work) {
        MvmContext.get().getExecutor().execute(work);
    }

    public void setWindowSize(int height, int width) {
        Matlab.log("command window size " + height + " x " + width);
    }

    public void interrupt() {
        Matlab.log("interrupt");
    }

    /** The observer gets status 0 and the answer, or status 1 and the error's message. */
    public void feval(final String function, final Object[] args, final CompletionObserver observer) {
        feval(function, args, 1, observer);
    }

    public void feval(final String function, final Object[] args, final int nargout, final CompletionObserver observer) {
        whenMatlabReady(() -> {
            try {
                observer.completed(0, Matlab.mtFeval(function, args, nargout));
            } catch (Exception e) {
                observer.completed(1, e.getMessage());
            }
        });
    }

    public void eval(final String command, final CompletionObserver observer) {
        feval("eval", new Object[]{command}, 0, observer);
    }
}
