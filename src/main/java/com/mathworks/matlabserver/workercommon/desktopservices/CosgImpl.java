/*
 * Answers a CoSG request by checking the host registry for a handler of the request's type. It
 * builds a response that echoes the request's uuid and type, and the response carries a fault only
 * when no handler is found.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.matlabserver.internalservices.cosg.CosgRequestMessageContainerDO;
import com.mathworks.matlabserver.internalservices.cosg.CosgResponseMessageContainerDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.worker.desktopservices.Cosg;

/**
 * CoSG messages are served by the handlers registered in the host's CoSG registry. A message of a
 * type that no handler takes is answered with a fault.
 */
public class CosgImpl implements Cosg {
    @Override
    public CosgResponseMessageContainerDO handleCosg(CosgRequestMessageContainerDO request) {
        CosgResponseMessageContainerDO response = new CosgResponseMessageContainerDO();
        // Uuid and type are copied first so that even a fault response can be matched to its
        // request.
        response.setUuid(request.getUuid());
        response.setType(request.getType());
        if (!CosgRegistryFactory.getRegistry().hasMessageHandler(request.getType())) {
            response.setFault(new MessageFaultDO("Request.InvalidMessage", "No CoSG handler for message type " + request.getType()));
        }
        return response;
    }
}
