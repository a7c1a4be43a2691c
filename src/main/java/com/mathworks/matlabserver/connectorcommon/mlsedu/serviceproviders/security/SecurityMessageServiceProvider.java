/*
 * Takes current-user and login requests out of the container and adds a login response under the
 * same uuid for each one. All three sendMessages overloads behave the same and ignore the user and
 * compute tokens. Other message types stay in the container.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.security;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.security.CurrentUserRequestMessageDO;
import com.mathworks.matlabserver.internalservices.security.LoginRequestMessageDO;
import com.mathworks.matlabserver.internalservices.security.LoginResponseMessageDO;
import com.mathworks.matlabserver.internalservices.security.SecurityMessageService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;

/**
 * Answers the messages that come before authentication. The current user is the user of the
 * worker's desktop services, who is authenticated once the worker holds a user token; a login is
 * refused, as the connector has no sign-in. Other messages pass through.
 */
public class SecurityMessageServiceProvider implements SecurityMessageService {

    private final DesktopServicesFacadeImpl facade;

    public SecurityMessageServiceProvider(DesktopServicesFacadeImpl facade) {
        this.facade = facade;
    }

    @Override
    public MessageContainerDO sendMessages(MessageContainerDO messages) {
        // Current-user requests are answered before login requests, so within one container their
        // responses are added in that order.
        for (CurrentUserRequestMessageDO request : messages.getAndConsumeMessages(CurrentUserRequestMessageDO.class)) {
            LoginResponseMessageDO response = new LoginResponseMessageDO();
            response.setUuid(request.getUuid());
            // Authenticated only reflects whether the facade holds a user token at this moment; no
            // user details are set on the response.
            response.setAuthenticated(facade.getUserToken() != null);
            messages.addMessage(LoginResponseMessageDO.class, response);
        }
        for (LoginRequestMessageDO request : messages.getAndConsumeMessages(LoginRequestMessageDO.class)) {
            // Login requests get the shared refusal from SecurityServiceProvider, so both services
            // report the same fault code and text.
            messages.addMessage(LoginResponseMessageDO.class, SecurityServiceProvider.refused(new LoginResponseMessageDO(), request.getUuid()));
        }
        return messages;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
        return sendMessages(messages);
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
        return sendMessages(messages);
    }
}
