/*
 * Stand-in for the host's engine handle whose calls do not stop at breakpoints: calls run on the
 * engine's thread (the engine stand-in shows them) and their observers are told they completed.
 */
package com.mathworks.jmi;

public class MatlabMCRNoBreakpoints extends MatlabMCR {
    private final String fName;

    public MatlabMCRNoBreakpoints(String name) {
        fName = name;
    }

    public void whenMatlabIdle(Runnable runnable) {
        Matlab.whenMatlabIdle(runnable);
    }

    public void feval(String function, Object[] args, CompletionObserver observer) {
        feval(function, args, 0, observer);
    }

    public void feval(final String function, final Object[] args, final int nargout, final CompletionObserver observer) {
        run(() -> Matlab.mtFeval(function, args == null ? new Object[0] : args, nargout), observer);
    }

    public void evalConsoleOutput(final String command, final CompletionObserver observer) {
        run(() -> Matlab.mtFeval("eval", new Object[]{command}, 0), observer);
    }

    private interface Call {
        Object call() throws Exception;
    }

    private void run(final Call call, final CompletionObserver observer) {
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() {
                int status = 0;
                Object result = null;
                try {
                    result = call.call();
                } catch (Exception e) {
                    status = 1;
                    Matlab.log(fName + ": " + e);
                }
                if (observer != null) {
                    observer.completed(status, result);
                }
                return result;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
            }
        }.start();
    }
}
