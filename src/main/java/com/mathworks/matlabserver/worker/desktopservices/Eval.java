/*
 * Declares four synchronous eval calls, each from a request message to a response message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;

/**
 * Interface to access the Eval service.
 *
 */
public interface Eval {

    /**
     * Takes the same message types as executionEval.
     */
    EvalResponseMessageDO authoringEval(EvalRequestMessageDO request);

    EvalResponseMessageDO executionEval(EvalRequestMessageDO request);

    /**
     * Takes FevalRequestMessageDO from this package, which carries filename, argin, nargout and
     * timeoutMs.
     */
    FevalResponseMessageDO executionFeval(final FevalRequestMessageDO request);

    FEvalOpaqueResponseMessageDO opaqueFeval(FEvalOpaqueRequestMessageDO request);
}
