package com.mathworks.matlabserver.internalservices.message;

/**
 * MLS Message Service Chain interface. 
 * This is the message services dispatcher interface.
 */
public interface MessageServiceChain extends MessageService {

}
