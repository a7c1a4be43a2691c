/*
 * Tests the dispatch path shared by the JSON servlet and the Comet service. ChainDispatcher passes
 * a payload through the tail, middle and head links down to a recording last service. It then
 * wraps the result in a response that carries the request uuid. DispatchUtils checks that a
 * payload is valid and turns exceptions into fault responses.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

import org.junit.Test;

/**
 * The dispatcher and service chain links that the JSON servlet and the Comet service send
 * through, and the faults they answer with.
 */
public class DispatcherRulesTest {

    /** The end of the chain: remembers what it got and answers with nothing. */
    private static final class LastService implements MessageServiceChain {
        /**
         * The user token and container from the last call, kept so the test can inspect what came
         * through the links.
         */
        UserTokenDO userToken;
        MessageContainerDO messages;

        @Override
        public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
            this.userToken = userToken;
            this.messages = messages;
            // Returns null on purpose, to show that the dispatcher still builds a response with a
            // container.
            return null;
        }

        @Override
        public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
            return sendMessages(userToken, messages);
        }
    }

    @Test
    public void theChainDispatcherSendsForTheUserAndGivesTheComputeTokenToAllComputeMessages() {
        LastService last = new LastService();
        // Links are nested from the outside in: the dispatcher calls the tail, and each link
        // forwards to the one inside it until the last service.
        ChainDispatcher dispatcher = new ChainDispatcher(new ServiceChainTail(new ServiceChainMiddle(new ServiceChainHead(last))));
        ComputeTokenDO token = new ComputeTokenDO();
        OpaqueRequestMessageDO withToken = new OpaqueRequestMessageDO();
        withToken.setComputeToken(token);
        OpaqueRequestMessageDO withoutToken = new OpaqueRequestMessageDO();
        MessageContainerDO messages = new MessageContainerDO();
        messages.addMessage(OpaqueRequestMessageDO.class, withToken);
        messages.addMessage(OpaqueRequestMessageDO.class, withoutToken);
        JsonRequestPayload payload = new JsonRequestPayload();
        payload.setUuid("u1");
        payload.setMessages(messages);

        // The payload holds two opaque messages, and only the first of them has a compute token.
        JsonResponsePayload response = dispatcher.dispatch(payload);

        assertEquals("u1", response.getUuid());
        // The last service returned null, yet the response has a non-null, empty container.
        assertTrue(response.getMessages().getAllMessages().isEmpty());
        // The user token is named after the JVM's user.name property, not after anything in the
        // payload.
        assertEquals(System.getProperty("user.name"), last.userToken.getName());
        // The token from the first message was given to the message that had none, so it is shared
        // with every compute message.
        assertSame(token, withoutToken.getComputeToken());
    }

    @Test
    public void onlyPayloadsWithMessagesAreValidAndErrorsBecomeFaults() {
        // Null is invalid, and so is a payload with no messages set.
        assertFalse(DispatchUtils.isValid(null));
        assertFalse(DispatchUtils.isValid(new JsonRequestPayload()));

        // An MLSException keeps its own fault code and message in the response.
        JsonResponsePayload mlsFault = DispatchUtils.createErrorResponse(new MLSException("ComputeService.IncorrectPairingKey", "Incorrect pairing key."));
        assertEquals("ComputeService.IncorrectPairingKey", mlsFault.getFault().getFaultCode());
        assertEquals("Incorrect pairing key.", mlsFault.getFault().getMessage());
        JsonResponsePayload otherFault = DispatchUtils.createErrorResponse(new IllegalStateException("broken"));
        // Any other exception becomes GeneralServerFault.
        assertEquals("GeneralServerFault", otherFault.getFault().getFaultCode());
        // An error response has no uuid, since none is taken from a request.
        assertNull(otherFault.getUuid());
    }
}
