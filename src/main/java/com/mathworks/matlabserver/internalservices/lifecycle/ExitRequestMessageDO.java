package com.mathworks.matlabserver.internalservices.lifecycle;

import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * This is the request message (DO) for ending the service.
 * 
 */
public class ExitRequestMessageDO extends AbstractMessageDO {
    /**
     * No fields of its own; the message type alone requests ending the service.
     */
    private static final long serialVersionUID = 1L;
}
