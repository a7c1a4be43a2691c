/*
 * Checks the services built by the static builder that MessageServiceFactory holds. With a builder
 * installed, a raw client request given to the opaque service reaches the JSON subscribers as
 * parsed objects. What those subscribers publish comes back to push consumers as channel and
 * bytes. Without a builder, asking for a service throws. The builder is static shared state, so it
 * is cleared after every test.
 */
package com.mathworks.messageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.internalservices.common.MessagePushConsumer;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.junit.After;
import org.junit.Test;

/** The message-service job: the services the factory builds, as the connector sets them up. */
public class MessageServiceFactoryTest {

    @After
    public void clearServices() {
        // Resets the static builder so the next test starts with no services.
        // withoutABuilderThereIsNoService depends on this reset.
        MessageServiceFactory.setMessageServiceBuilder(null);
    }

    @Test
    public void clientMessagesReachJsonSubscribersAndRepliesArePushedBack() {
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        // The test expects the opaque service to be the asynchronous push implementation, because
        // it needs handleMessage and the consumer registration.
        final MessageServiceAsyncPushImpl opaque = (MessageServiceAsyncPushImpl) MessageServiceFactory.getMessageServiceOpaque();
        final List<String> pushed = new ArrayList<>();
        // Records each pushed message as its channel, a space and its data decoded as UTF-8, in
        // the order the messages were pushed.
        final MessagePushConsumer client = container -> {
            for (OpaqueResponseMessageDO response : container.getMessages(OpaqueResponseMessageDO.class)) {
                for (OpaqueMessageDO message : response.getOpaqueMessageDOs()) {
                    pushed.add(message.getChannel() + " " + new String(message.getData(), StandardCharsets.UTF_8));
                }
            }
        };
        opaque.addMessagePushConsumer(client);
        try {
            final MessageService service = MessageServiceFactory.getMessageService();
            final List<Object> received = new ArrayList<>();
            // This subscriber records the parsed data and publishes it straight back on /job/out
            // from inside the handler, and that publish is what gets pushed to the client.
            service.subscribe("/job/in", message -> {
                received.add(message.getData());
                service.publish("/job/out", message.getData());
            });

            final OpaqueMessageDO in = new OpaqueMessageDO();
            in.setChannel("/job/in");
            in.setData("{\"n\":3}".getBytes(StandardCharsets.UTF_8));
            final OpaqueMessageDO echo = new OpaqueMessageDO();
            echo.setChannel("/echo");
            echo.setData("\"hi\"".getBytes(StandardCharsets.UTF_8));
            final OpaqueRequestMessageDO request = new OpaqueRequestMessageDO();
            // One request carries two messages: one for the subscribed channel, and one for /echo,
            // which has no subscriber in this test.
            request.setOpaqueMessageDOs(new OpaqueMessageDO[]{in, echo});
            opaque.handleMessage(request);

            // JSON numbers arrive as Double, so {"n":3} parses to a map holding 3.0.
            assertEquals(3.0, ((Map<?, ?>) received.get(0)).get("n"));
            // When the data is written back to JSON, the Double is kept, so 3 goes out as 3.0. The
            // reply to the first message is expected first in the list.
            assertEquals("/job/out {\"n\":3.0}", pushed.get(0));
            // Only part of the /echo reply is checked: it must start with an id field and name
            // /echo as its channelInfo. The pushed text is used as the failure message.
            assertTrue(pushed.get(1), pushed.get(1).startsWith("/echo {\"id\":") && pushed.get(1).contains("\"channelInfo\":\"/echo\""));
        } finally {
            // The consumer is removed whether or not the assertions pass.
            opaque.removeMessagePushConsumer(client);
        }
    }

    @Test(expected = NotImplementedException.class)
    public void withoutABuilderThereIsNoService() {
        MessageServiceFactory.getMessageService();
    }
}
