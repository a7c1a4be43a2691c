/*
 * Static helpers for dispatchers: a payload check, builders of fault responses and the token of
 * the local user. Every fault response comes from the private builder, so it always carries an
 * empty, non-null message container and a fault, and never a uuid.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.faults.FaultCodes;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

/**
 * Checks of request payloads and the fault responses that the dispatchers answer with.
 */
public final class DispatchUtils {

    /**
     * Cannot be instantiated; every member is static.
     */
    private DispatchUtils() {
    }

    /**
     * A payload can be dispatched when it carries a message container.
     */
    public static boolean isValid(JsonRequestPayload payload) {
        // Rejects both a null payload and a payload without a container, so a payload that passes
        // always gives a dispatcher a container to send.
        return payload != null && payload.getMessages() != null;
    }

    /**
     * A response with no messages and the given fault.
     */
    public static JsonResponsePayload createFaultResponse(String faultCode, String message) {
        return createFaultResponse(new MessageFaultDO(faultCode, message));
    }

    /**
     * A response with no messages whose fault describes the throwable: the fault of an
     * MLSException, else a general server fault with the throwable's message.
     */
    public static JsonResponsePayload createErrorResponse(Throwable t) {
        // An MLSException that carries no fault of its own falls through to the general fault,
        // like any other throwable.
        if (t instanceof MLSException && ((MLSException) t).getMessageFault() != null) {
            return createFaultResponse(((MLSException) t).getMessageFault());
        }
        // The fault text is the throwable's message, which may be null.
        return createFaultResponse(FaultCodes.GENERAL_SERVER_FAULT_CODE, t.getMessage());
    }

    /**
     * The token of the user that the messages are sent for: the connector serves the one user
     * that runs this process.
     */
    public static UserTokenDO getUserToken() {
        // Reads the user.name system property on every call, so the token reflects the JVM's
        // current value; the name is null when the property is unset.
        return new UserTokenDO(System.getProperty("user.name"));
    }

    private static JsonResponsePayload createFaultResponse(MessageFaultDO fault) {
        JsonResponsePayload response = new JsonResponsePayload();
        // An empty container rather than null, so clients that read the messages need no null
        // check.
        response.setMessages(new MessageContainerDO());
        response.setFault(fault);
        return response;
    }
}
