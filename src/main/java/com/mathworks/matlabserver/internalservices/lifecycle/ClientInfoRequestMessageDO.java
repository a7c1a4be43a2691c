package com.mathworks.matlabserver.internalservices.lifecycle;

import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Workhorse message for modules to get information about the current client.
 * For now it is just an empty shell.
 * 
 */
public class ClientInfoRequestMessageDO extends AbstractMessageDO {
    /**
     * Declares no fields of its own; the fixed serialVersionUID keeps serialized form stable.
     */
    private static final long serialVersionUID = 1L;
}
