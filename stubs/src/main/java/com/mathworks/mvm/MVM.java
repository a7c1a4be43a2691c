/*
 * Stand-in for the host's language engine instance: it hands requests to its executor. An eval
 * is shown as the engine stand-in's call to eval.
 */
package com.mathworks.mvm;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MatlabExecutor;

import java.io.Writer;

public class MVM {

    private final MatlabExecutor fExecutor = new MatlabExecutor();

    protected MVM() {
    }

    public MatlabExecutor getExecutor() {
        return fExecutor;
    }

    public FutureResult<Object> eval(final String command) {
        return eval(command, null, null);
    }

    public FutureResult<Object> eval(final String command, final Writer out, final Writer err) {
        Matlab.log("eval " + command);
        return fExecutor.submit(new MatlabFevalRequest("eval", 0, out == null ? MatlabRequest.NULL_WRITER : out,
                err == null ? MatlabRequest.NULL_WRITER : err, command));
    }

    public FutureResult<Object> feval(final String function, final Object[] args) {
        Matlab.log(function + java.util.Arrays.deepToString(args));
        return fExecutor.submit(new MatlabFevalRequest(function, 0, args));
    }
}
