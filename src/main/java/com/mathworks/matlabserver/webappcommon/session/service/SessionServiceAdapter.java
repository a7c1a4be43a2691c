/*
 * Serves the session requests found in a message container: each request type is read from the
 * container, passed with the user's id to the Session provider, and the provider's reply is added
 * back as the matching response type. The five request kinds are handled in a fixed order (new,
 * delete, load, save, last used), so within one container a new session is created before a delete
 * is applied. The same container is changed in place and returned; messages of other types are
 * left as they are.
 */
package com.mathworks.matlabserver.webappcommon.session.service;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SessionService;
import com.mathworks.matlabserver.worker.desktopservices.Session;

/**
 * The session service of the message service chain: the session requests of the messages go to a
 * session provider, for the user of the token, and its responses take their place in the
 * container. Other messages pass through.
 */
public class SessionServiceAdapter implements SessionService {

    /**
     * Does the actual session work; the adapter only moves messages between the container and the
     * provider.
     */
    private final Session provider;

    public SessionServiceAdapter(Session provider) {
        this.provider = provider;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
        // A null token gives a null user id, which is passed on to the provider unchanged.
        String userId = userToken != null ? userToken.getName() : null;
        // Each request gets its own response, so two new-session requests in one container yield
        // two new-session responses.
        for (NewSessionRequestMessageDO request : messages.getAndConsumeMessages(NewSessionRequestMessageDO.class)) {
            messages.addMessage(NewSessionResponseMessageDO.class, provider.newSession(userId, request));
        }
        // If the provider throws for one request, the exception leaves this method and the request
        // kinds after it are not served.
        for (DeleteSessionRequestMessageDO request : messages.getAndConsumeMessages(DeleteSessionRequestMessageDO.class)) {
            messages.addMessage(DeleteSessionResponseMessageDO.class, provider.deleteSession(userId, request));
        }
        for (LoadSessionRequestMessageDO request : messages.getAndConsumeMessages(LoadSessionRequestMessageDO.class)) {
            messages.addMessage(LoadSessionResponseMessageDO.class, provider.loadSession(userId, request));
        }
        for (SaveSessionRequestMessageDO request : messages.getAndConsumeMessages(SaveSessionRequestMessageDO.class)) {
            messages.addMessage(SaveSessionResponseMessageDO.class, provider.saveSession(userId, request));
        }
        for (LastUsedSessionRequestMessageDO request : messages.getAndConsumeMessages(LastUsedSessionRequestMessageDO.class)) {
            messages.addMessage(LastUsedSessionResponseMessageDO.class, provider.lastUsedSession(userId, request));
        }
        return messages;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
        // Session requests depend only on the user, so this overload sends exactly as the one
        // without a compute token does.
        return sendMessages(userToken, messages);
    }
}
