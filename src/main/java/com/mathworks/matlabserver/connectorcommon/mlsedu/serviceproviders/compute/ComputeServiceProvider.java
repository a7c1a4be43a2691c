/*
 * Takes each kind of request out of the container in turn (evals, fevals, opaque fevals, then
 * opaque messages), passes it to the worker's desktop services facade, and adds the answer back to
 * the same container, which is then returned. Messages of other types stay in the container
 * untouched. Opaque messages are the one exception: when the message service is the asynchronous
 * push implementation, they are handed to it and no response is added here.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.compute;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeService;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalService;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;
import com.mathworks.matlabserver.workercommon.worker.init.WorkerInitializer;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;

/**
 * The compute and eval service of the connector: the compute requests of the messages (evals,
 * fevals and the clients' opaque messages) go to the one worker of this MATLAB, whose responses
 * take their place in the container. Other messages pass through.
 */
public class ComputeServiceProvider implements ComputeService, EvalService {

    private final WorkerInitializer worker;

    public ComputeServiceProvider(WorkerInitializer worker) {
        this.worker = worker;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
        // The facade is fetched once per call, so all the requests in one container go to the same
        // facade.
        DesktopServicesFacadeImpl facade = worker.getFacade();
        // Responses are added under their own response types, so the later loops, which only take
        // request types, never pick them up as requests.
        for (EvalRequestMessageDO request : messages.getAndConsumeMessages(EvalRequestMessageDO.class)) {
            messages.addMessage(EvalResponseMessageDO.class, facade.authoringEval(request));
        }
        for (FevalRequestMessageDO request : messages.getAndConsumeMessages(FevalRequestMessageDO.class)) {
            messages.addMessage(FevalResponseMessageDO.class, facade.executionFeval(request));
        }
        for (FEvalOpaqueRequestMessageDO request : messages.getAndConsumeMessages(FEvalOpaqueRequestMessageDO.class)) {
            messages.addMessage(FEvalOpaqueResponseMessageDO.class, facade.opaqueFeval(request));
        }
        for (OpaqueRequestMessageDO request : messages.getAndConsumeMessages(OpaqueRequestMessageDO.class)) {
            // The message service is looked up again for each opaque request; its type decides
            // whether this call answers the request or leaves the answer to the push consumers.
            MessageServiceOpaque messageService = MessageServiceFactory.getMessageServiceOpaque();
            if (messageService instanceof MessageServiceAsyncPushImpl) {
                // In push mode the subscribers' answers reach the clients through the push consumers.
                ((MessageServiceAsyncPushImpl) messageService).handleMessage(request);
            } else {
                messages.addMessage(OpaqueResponseMessageDO.class, facade.handleOpaqueRequest(request));
            }
        }
        return messages;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
        return sendMessages(userToken, messages);
    }
}
