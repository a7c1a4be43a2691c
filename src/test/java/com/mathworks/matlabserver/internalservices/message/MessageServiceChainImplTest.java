/*
 * Tests for MessageServiceChainImpl covering three rules: the order the chain accepts its services
 * in, how it reports failures, and how it fills compute tokens. The stub services write their
 * names into the shared calls list in the order the chain runs them, so each test can assert both
 * which services ran and in what order. JUnit makes a new test object for every test method, so
 * calls starts empty each time.
 */
package com.mathworks.matlabserver.internalservices.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeService;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.session.SessionService;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MessageServiceChainImplTest {

    /**
     * Filled only by the inner non-static Service classes. Its toString form, such as "[a, b, c]",
     * is what the assertions compare.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * A stub service that always records its name first. It then throws the error it was given, or
     * returns the container unchanged when that error is null. The three-argument overload
     * delegates here, so both entry points are recorded the same way.
     */
    private class Service implements MessageService {
        final String name;
        final RuntimeException error;

        Service(String name, RuntimeException error) {
            this.name = name;
            this.error = error;
        }

        @Override
        public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
            calls.add(name);
            if (error != null) {
                throw error;
            }
            return messages;
        }

        @Override
        public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
            return sendMessages(userToken, messages);
        }
    }

    /**
     * Adds only the ComputeService marker type. Its name and behaviour come from Service with no
     * error.
     */
    private class Compute extends Service implements ComputeService {
        Compute() {
            super("compute", null);
        }
    }

    /**
     * Adds only the SessionService marker type, which lets the chain tell it apart from Compute
     * when checking the order.
     */
    private class Session extends Service implements SessionService {
        Session() {
            super("session", null);
        }
    }

    @Test
    public void aComputeServiceBeforeTheSessionServiceIsRejectedBeforeAnyServiceRuns() {
        // Compute comes before Session here. The chain must refuse this order.
        final MessageServiceChainImpl chain = new MessageServiceChainImpl(new MessageService[]{new Compute(), new Session()});
        try {
            chain.sendMessages(new UserTokenDO("u"), new MessageContainerDO());
            fail();
        } catch (IllegalStateException expected) {
            // The list is still empty, so the order check runs before any service is called, not
            // partway through.
            assertTrue(calls.isEmpty());
        }
        // With Session first the same services are accepted, and they run in array order, giving
        // "[session, compute]".
        new MessageServiceChainImpl(new MessageService[]{new Session(), new Compute()}).sendMessages(new UserTokenDO("u"), new MessageContainerDO());
        assertEquals("[session, compute]", calls.toString());
    }

    @Test
    public void everyServiceRunsAndTheFirstFailureIsRethrownWithItsFaultCode() {
        // Service a throws an MLSException, b throws a plain runtime error, and c succeeds.
        final MessageServiceChainImpl chain = new MessageServiceChainImpl(new MessageService[]{
                new Service("a", new MLSException("FileService.IOError", "first")),
                new Service("b", new IllegalStateException("second")),
                new Service("c", null)});
        try {
            chain.sendMessages(null, new MessageContainerDO());
            fail();
        } catch (MLSException e) {
            // The exception that comes out is a's own fault code and message, not b's error, even
            // though b failed later.
            assertEquals("FileService.IOError", e.getFaultCode());
            assertEquals("first", e.getMessage());
        }
        // All three names are present, so a failure does not stop the services after it.
        assertEquals("[a, b, c]", calls.toString());
    }

    @Test
    public void computeTokensAreFilledOnlyWhereMissingAndOriginIsInternalOnlyWhenAllMessagesSaySo() {
        final ComputeTokenDO own = new ComputeTokenDO();
        own.setComputeSessionId("own");
        final EvalRequestMessageDO withToken = new EvalRequestMessageDO();
        withToken.setComputeToken(own);
        final OpaqueRequestMessageDO withoutToken = new OpaqueRequestMessageDO();
        final MessageContainerDO container = new MessageContainerDO();
        container.addMessage(OpaqueRequestMessageDO.class, withoutToken);
        // With only the opaque message, the container counts as internal origin.
        assertTrue(MessageContainerUtil.isInternalOrigin(container));
        container.addMessage(EvalRequestMessageDO.class, withToken);
        // Adding an eval message makes it no longer internal, so internal origin needs every
        // message to agree.
        assertFalse(MessageContainerUtil.isInternalOrigin(container));

        final ComputeTokenDO given = new ComputeTokenDO();
        given.setComputeSessionId("given");
        // An empty chain still applies the given token to the messages before returning.
        new MessageServiceChainImpl(new MessageService[0]).sendMessages(null, given, container);
        // assertSame checks identity: the message that already had a token keeps that exact
        // object.
        assertSame(own, withToken.getComputeToken());
        // Only the message that had no token receives the given token, and it is the same
        // instance.
        assertSame(given, withoutToken.getComputeToken());
    }
}
