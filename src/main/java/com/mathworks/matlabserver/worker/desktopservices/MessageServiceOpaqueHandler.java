/*
 * Declares one call that passes an opaque request message through and returns an opaque response
 * message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;

/**
 * Interface to access the Opaque Services in matlabServer.
 * 
 */
public interface MessageServiceOpaqueHandler {
    /**
     * DesktopServicesFacade inherits this.
     */
    OpaqueResponseMessageDO handleOpaqueRequest(OpaqueRequestMessageDO opaqueRequestMessageDO);
}
