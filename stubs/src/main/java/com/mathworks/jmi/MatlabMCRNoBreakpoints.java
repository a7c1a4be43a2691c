/*
 * Stand-in for the host's engine handle whose calls do not stop at breakpoints: calls go to the
 * engine as MatlabMCR's do; an observer may be left out.
 */
package com.mathworks.jmi;

public class MatlabMCRNoBreakpoints extends MatlabMCR {
    private static final CompletionObserver NONE = (status, result) -> { };

    public MatlabMCRNoBreakpoints(String name) {
    }

    @Override
    public void feval(String function, Object[] args, int nargout, CompletionObserver observer) {
        super.feval(function, args == null ? new Object[0] : args, nargout, observer == null ? NONE : observer);
    }

    public void evalConsoleOutput(String command, CompletionObserver observer) {
        eval(command, observer == null ? NONE : observer);
    }
}
