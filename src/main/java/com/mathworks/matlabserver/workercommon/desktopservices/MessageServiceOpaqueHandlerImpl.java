/*
 * Routes an opaque request to whichever MessageServiceOpaque the factory holds at that moment.
 * Only the request/response implementation can answer it; in any other mode the response carries
 * just the uuid and a fault.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.MessageServiceOpaqueHandler;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.requestresponse.MessageServiceReqRespImpl;

/**
 * Hands the client's opaque messages to the request/response message service, which delivers
 * them to the subscribers here and answers the messages pending for the client. In push mode the
 * messages do not come this way.
 */
public class MessageServiceOpaqueHandlerImpl implements MessageServiceOpaqueHandler {
    @Override
    public OpaqueResponseMessageDO handleOpaqueRequest(OpaqueRequestMessageDO request) {
        MessageServiceOpaque messageService = MessageServiceFactory.getMessageServiceOpaque();
        // The service is looked up on every request, so the mode in force at that moment decides
        // which path is taken.
        if (messageService instanceof MessageServiceReqRespImpl) {
            OpaqueResponseMessageDO response = ((MessageServiceReqRespImpl) messageService).handleMessage(request);
            // Set on the returned response too, so the answer matches the request whatever
            // handleMessage filled in.
            response.setUuid(request.getUuid());
            return response;
        }
        OpaqueResponseMessageDO response = new OpaqueResponseMessageDO();
        response.setUuid(request.getUuid());
        response.setFault(new MessageFaultDO("Request.InvalidMessage", "The message service is not in request/response mode"));
        return response;
    }
}
