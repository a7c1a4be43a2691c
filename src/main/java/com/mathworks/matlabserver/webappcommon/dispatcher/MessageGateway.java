/*
 * An abstract dispatcher that takes a request payload, sends its message container through one of
 * two abstract send methods and wraps what comes back with the request's uuid. Subclasses decide
 * how each kind of call reaches the MessageServiceChain held here; the gateway itself only builds
 * responses and, on the session path, first spreads the payload's compute token into the
 * container. Neither path checks the payload, so a null payload fails with a NullPointerException.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MessageContainerUtil;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

/**
 * A dispatcher that hands the messages of a request payload on to a message service and wraps the
 * messages that come back in a response payload with the request's uuid. Publicly accessible
 * calls go to {@link #sendSecureMessages(MessageContainerDO)}, calls of an authenticated session
 * to {@link #sendMessages2(MessageContainerDO)}.
 */
public abstract class MessageGateway implements Dispatcher {

    /**
     * The chain that subclasses send through; set once and never replaced.
     */
    private final MessageServiceChain messageService;

    protected MessageGateway(MessageServiceChain messageService) {
        this.messageService = messageService;
    }

    protected MessageServiceChain getMessageService() {
        return messageService;
    }

    @Override
    public JsonResponsePayload dispatch(JsonRequestPayload payload) {
        // No compute token is added on this path, unlike dispatchSecure.
        return createResponse(payload, sendSecureMessages(payload.getMessages()));
    }

    @Override
    public JsonResponsePayload dispatchSecure(JsonRequestPayload payload) {
        // The payload's compute token goes to each compute message that has none of its own.
        MessageContainerUtil.addComputeToken(payload.getMessages(), payload.getComputeToken());
        // The token is added first because the send methods receive only the container, not the
        // payload.
        return createResponse(payload, sendMessages2(payload.getMessages()));
    }

    /**
     * Sends the messages of a publicly accessible call.
     */
    protected abstract MessageContainerDO sendSecureMessages(MessageContainerDO messageContainer);

    /**
     * Sends the messages of an authenticated session.
     */
    protected abstract MessageContainerDO sendMessages2(MessageContainerDO messageContainer);

    private static JsonResponsePayload createResponse(JsonRequestPayload request, MessageContainerDO messages) {
        JsonResponsePayload response = new JsonResponsePayload();
        // The uuid is copied even when null, and no fault is set, so a successful response always
        // has a null fault.
        response.setUuid(request.getUuid());
        response.setMessages(messages);
        return response;
    }
}
