/*
 * Static helpers for Comet: reading the HTTP session id from a BayeuxContext and turning a Comet
 * message into a JsonRequestPayload. The payload holds a single OpaqueRequestMessageDO with one
 * opaque message, whose data is the message data converted to JSON and encoded as UTF-8 bytes.
 */
package com.mathworks.matlabserver.webappcommon.utils;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.JsonConverterService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;

import java.nio.charset.StandardCharsets;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.server.BayeuxContext;

/**
 * The session token of a Comet request and the request payload that a Comet message becomes.
 */
public final class SessionTokens {

    /**
     * Stripped from a channel name only when it is the whole first path segment.
     */
    private static final String MATLAB_CHANNEL_PREFIX = "/matlab";

    private SessionTokens() {
    }

    /**
     * The id of the HTTP session that the Comet request belongs to; null outside a request or
     * without a session.
     */
    public static String getSessionToken(BayeuxContext context) {
        return context != null ? context.getHttpSessionId() : null;
    }

    /**
     * An opaque request holding the message's data as JSON, on the message's channel without its
     * /matlab prefix: /matlab/a/b becomes /a/b. The payload's uuid is the message id.
     */
    public static JsonRequestPayload toRequestPayload(Message message, JsonConverterService converter) {
        String channel = message.getChannel();
        // Checking with the trailing slash leaves /matlabfoo unchanged, and /matlab alone also
        // stays /matlab since no slash follows it.
        if (channel.startsWith(MATLAB_CHANNEL_PREFIX + "/")) {
            // Cutting only the prefix's length keeps the slash: /matlab/eval becomes /eval.
            channel = channel.substring(MATLAB_CHANNEL_PREFIX.length());
        }
        OpaqueMessageDO opaqueMessage = new OpaqueMessageDO();
        opaqueMessage.setChannel(channel);
        // The encoding is fixed to UTF-8, so whoever reads these bytes must decode them as UTF-8.
        opaqueMessage.setData(converter.convertToJson(message.getData()).getBytes(StandardCharsets.UTF_8));

        OpaqueRequestMessageDO request = new OpaqueRequestMessageDO();
        request.setOpaqueMessageDOs(new OpaqueMessageDO[]{opaqueMessage});
        MessageContainerDO messages = new MessageContainerDO();
        messages.addMessage(OpaqueRequestMessageDO.class, request);

        JsonRequestPayload payload = new JsonRequestPayload();
        // The Comet message id becomes the uuid, so the response can be matched back to the
        // message.
        payload.setUuid(message.getId());
        payload.setMessages(messages);
        return payload;
    }
}
