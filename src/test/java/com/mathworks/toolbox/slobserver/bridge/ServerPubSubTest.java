/*
 * Runs ServerPubSub against an in-process opaque message service. fromClient plays the client by
 * feeding request messages straight into handleMessage, and a push consumer records each answer as
 * "channel text". The test registers a client and publishes on a subscribed channel, then
 * unsubscribes, uninitializes, and sends two more messages. Only the first two messages should
 * produce answers.
 */
package com.mathworks.toolbox.slobserver.bridge;

import static org.junit.Assert.assertEquals;

import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class ServerPubSubTest {

    /**
     * Puts the text as UTF-8 data into one OpaqueMessageDO on the given channel and delivers it in
     * a one-element OpaqueRequestMessageDO, the shape in which an incoming client request arrives.
     */
    private static void fromClient(MessageServiceAsyncPushImpl service, String channel, String text) {
        final OpaqueMessageDO message = new OpaqueMessageDO();
        message.setChannel(channel);
        message.setData(text.getBytes(StandardCharsets.UTF_8));
        final OpaqueRequestMessageDO request = new OpaqueRequestMessageDO();
        request.setOpaqueMessageDOs(new OpaqueMessageDO[]{message});
        service.handleMessage(request);
    }

    @Test
    public void channelMessagesReachTheServerAndItsAnswersReachTheClient() throws Exception {
        // The builder is installed before getMessageServiceOpaque so that the factory returns the
        // implementation the next line casts to.
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        final MessageServiceAsyncPushImpl service = (MessageServiceAsyncPushImpl) MessageServiceFactory.getMessageServiceOpaque();
        final List<String> answers = new CopyOnWriteArrayList<>();
        // Answers may be pushed from another thread, so they are collected in a
        // CopyOnWriteArrayList.
        service.addMessagePushConsumer(container -> {
            for (OpaqueResponseMessageDO response : container.getMessages(OpaqueResponseMessageDO.class)) {
                for (OpaqueMessageDO message : response.getOpaqueMessageDOs()) {
                    answers.add(message.getChannel() + " " + new String(message.getData(), StandardCharsets.UTF_8));
                }
            }
        });
        ServerPubSub.initializeSubscribers();
        ServerPubSub.subscribe("/sdi2/scope", false);
        fromClient(service, "/sdi2/registerClient", "c1");
        fromClient(service, "/sdi2/scope", "{\"axes\":2}");
        ServerPubSub.unsubscribe("/sdi2/scope", false);
        // From here on nothing should answer: neither the "late" scope message nor
        // unregisterClient may appear in the expected list.
        ServerPubSub.uninitializeSubscribers();
        fromClient(service, "/sdi2/scope", "late");
        fromClient(service, "/sdi2/unregisterClient", "c1");
        final long end = System.currentTimeMillis() + 5000;
        // Delivery is asynchronous, so the test polls every 20 ms for up to 5 seconds until two
        // answers arrive.
        while (answers.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra 200 ms lets any unexpected third answer arrive, so the exact comparison below
        // catches it.
        Thread.sleep(200);
        // Both answers come back on /sdi2/observerServer and report one registered client.
        assertEquals(List.of("/sdi2/observerServer [observer server] registerClient c1 (clients: 1)",
                "/sdi2/observerServer [observer server] handleMultipleChannels /sdi2/scope {\"axes\":2} (clients: 1)"), answers);
    }
}
