/*
 * Runs a request's code synchronously through the engine, capturing output and error text in
 * separate in-memory writers, and builds a response that carries the request's uuid. The combined
 * text then goes through the shadow-warning filter and the truncation that come from AbstractEval.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.eval;

import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;

import java.io.StringWriter;
import java.util.logging.Level;

/**
 * Synchronous Eval: authoring and execution evals both run the code through the
 * {@link EvalEngine} and answer its output followed by its error text.
 */
public class EvalImpl extends AbstractEval {
    private final EvalEngine engine;

    public EvalImpl(EvalEngine engine) {
        this.engine = engine;
    }

    @Override
    public EvalResponseMessageDO authoringEval(EvalRequestMessageDO request) {
        // Both kinds of eval share one path, so a change to execution applies to authoring as
        // well.
        return executionEval(request);
    }

    @Override
    public EvalResponseMessageDO executionEval(EvalRequestMessageDO request) {
        // Blocks until MATLAB has run the code, so never on the MATLAB thread.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();

        EvalResponseMessageDO response = new EvalResponseMessageDO();
        response.setUuid(request.getUuid());
        StringWriter output = new StringWriter();
        StringWriter error = new StringWriter();
        try {
            engine.eval(request.getMcode(), output, error);
        } catch (Exception e) {
            logger.log(Level.WARNING, "eval failed: " + request.getMcode(), e);
            response.setFault(FaultUtils.create(e));
        }
        // Checked after the try, so either source of failure, written error text or an exception
        // turned into a fault, marks the response as an error.
        response.setError(error.getBuffer().length() > 0 || response.getFault() != null);
        response.setResponseStr(truncateResult(response, suppressShadowWarning(output.toString() + error.toString())));
        return response;
    }
}
