/*
 * Stand-in for the host's engine of the current context. The engine is not here: it takes each call,
 * hands functions to the engine stand-in com.mathworks.jmi.Matlab and lets the code go on.
 */
package com.mathworks.mvm.context;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;

import java.io.Writer;

public final class MvmContext implements MVM {
    private static final MvmContext CONTEXT = new MvmContext();

    private final MatlabExecutor executor = new MatlabExecutor() {
        @Override
        public FutureResult<Object> submit(MatlabFevalRequest request) {
            try {
                return FutureResult.done(Matlab.mtFeval(request.getFunction(), request.getArguments(), request.getNargout()));
            } catch (Exception e) {
                return FutureResult.failed(e);
            }
        }
    };

    private MvmContext() {
    }

    public static MvmContext get() {
        return CONTEXT;
    }

    @Override
    public FutureResult<Object> eval(String command) {
        return eval(command, null, null);
    }

    @Override
    public FutureResult<Object> eval(String command, Writer out, Writer err) {
        Matlab.log("eval " + command);
        return FutureResult.done(null);
    }

    @Override
    public MatlabExecutor getExecutor() {
        return executor;
    }
}
