/*
 * Wraps MATLAB code in an MVM eval request and blocks the calling thread on the submitted request
 * until it has run.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.eval;

import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabEvalRequest;

import java.io.Writer;

/**
 * Evaluates MATLAB code on the current MVM and waits until it has run.
 */
public class EvalEngine {

    /**
     * The code's output and error text go to the given writers.
     *
     * @throws Exception when the evaluation failed or the wait was interrupted
     */
    public void eval(String mcode, Writer output, Writer error) throws Exception {
        MatlabEvalRequest request = new MatlabEvalRequest(mcode, output, error);
        request.setExternal(true);
        // Blocking on get() makes the call synchronous; a failed evaluation surfaces as the
        // exception get() throws.
        MvmFactory.getCurrentMVM().getExecutor().submit(request).get();
    }
}
