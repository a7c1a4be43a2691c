/*
 * Stand-in for the host's engine: a request to call one function.
 */
package com.mathworks.mvm.exec;

public class MatlabFevalRequest {
    private final String function;
    private final int nargout;
    private final Object[] arguments;

    public MatlabFevalRequest(String function, int nargout, Object[] arguments) {
        this.function = function;
        this.nargout = nargout;
        this.arguments = arguments;
    }

    public String getFunction() {
        return function;
    }

    public int getNargout() {
        return nargout;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
