/*
 * Stand-in for the host's language engine instance: it hands requests to its executor. An eval
 * is shown as the engine stand-in's call to eval; a function call is written to the engine's
 * output.
 */
package com.mathworks.mvm;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MatlabExecutor;

import java.io.IOException;
import java.io.Writer;

public class MVM {

    private final MatlabExecutor fExecutor = new MatlabExecutor();
    private final Writer fOutput;
    private final EventMgr fEventMgr = new EventMgr();

    protected MVM() {
        this(MatlabRequest.NULL_WRITER);
    }

    MVM(final Writer output) {
        fOutput = output;
    }

    public MatlabExecutor getExecutor() {
        return fExecutor;
    }

    public EventMgr getEventMgr() {
        return fEventMgr;
    }

    public FutureResult<Object> eval(final String command) {
        return eval(command, null, null);
    }

    public FutureResult<Object> eval(final String command, final Writer out, final Writer err) {
        Matlab.log("eval " + command);
        return fExecutor.submit(new MatlabFevalRequest("eval", 0, out == null ? MatlabRequest.NULL_WRITER : out,
                err == null ? MatlabRequest.NULL_WRITER : err, command));
    }

    /** Calls the function with the arguments, for one output. */
    public FutureFevalResult feval(final String function, final Object... args) {
        return fExecutor.submit(new MatlabFevalRequest(function, 1, fOutput, fOutput, args));
    }

    /** Ends the engine: its pending requests are dropped and it takes no further ones. */
    public void terminate() {
        fExecutor.shutdown();
        try {
            fOutput.close();
        } catch (final IOException e) {
            // The output is gone with the engine.
        }
    }
}
