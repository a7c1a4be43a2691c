package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;
import com.mathworks.matlabserver.internalservices.security.SecurityMessageService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;

/**
 * It does two things:
 * <ul>
 *  <li>{@link #sendSecureMessages(MessageContainerDO)}
 *  sends the message container through the registered SecurityMessageService</li>
 *  <li>{@link #sendMessages2(MessageContainerDO)},
 *  sends the message container with the current user token through the message service chain</li>
 * </ul>
 */
public class DispatcherBaseGateway extends MessageGateway {

    public DispatcherBaseGateway(MessageServiceChain chain) {
		super(chain);
	}

    @Override
	/**
     * Sends the messageContainer for secure methods to the registered SecurityMessageService
     */
    protected MessageContainerDO sendSecureMessages(MessageContainerDO messageContainer) {
		// The service is looked up in the registry on every call rather than cached.
		SecurityMessageService service = (SecurityMessageService) ServiceRegistryFactory.getServiceRegistry().getService(SecurityMessageService.class);
        return service.sendMessages(messageContainer);
	}

    @Override
    /**
     * Sends the messageContainer with the current user token through the message service chain
     */
    protected MessageContainerDO sendMessages2(MessageContainerDO messageContainer) {

        // Fetch the user token info and send over through chain
        UserTokenDO userToken = DispatchUtils.getUserToken();
        // The current user token from DispatchUtils travels with the container through the
        // gateway's message service chain.
        MessageContainerDO result = getMessageService().sendMessages(userToken, messageContainer);

        return result;
    }

}
