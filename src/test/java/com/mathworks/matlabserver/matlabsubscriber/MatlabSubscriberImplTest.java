/*
 * Tests MatlabSubscriberImpl in two ways. Raw and native messages both reach the callback as JSON
 * text, prefixed with the subscriber's id. Subscribers are also kept in a static registry keyed by
 * that id. Recording overrides the callback hook, so what would be delivered is captured in a list
 * instead.
 */
package com.mathworks.matlabserver.matlabsubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mathworks.messageservice.MessageNative;
import com.mathworks.messageservice.MessageRaw;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MatlabSubscriberImplTest {

    /** Keeps what would go to MATLAB's callback. */
    private static class Recording extends MatlabSubscriberImpl {
        /**
         * Each entry is the subscriber id, a space, then the message text.
         */
        final List<String> callbacks = new ArrayList<>();

        Recording(String channel) {
            super(channel);
        }

        @Override
        protected void doExecuteCallback(String subscriberId, String messageJSON) {
            callbacks.add(subscriberId + " " + messageJSON);
        }
    }

    @Test
    public void rawAndTextMessagesReachTheCallbackAsJsonTextWithTheSubscribersId() {
        Recording subscriber = new Recording("/matlab/demo");
        // Raw bytes are UTF-8 with a non-ASCII character, so this passes only if the bytes are
        // decoded as UTF-8.
        subscriber.handle(new MessageRaw("/matlab/demo", "{\"a\":\"é\"}".getBytes(StandardCharsets.UTF_8)));
        subscriber.handle(new MessageNative("/matlab/demo", "[1,2]"));
        String id = subscriber.getSubscriberId();
        // Both kinds of message reach the callback in arrival order, each with the same subscriber
        // id.
        assertEquals(List.of(id + " {\"a\":\"é\"}", id + " [1,2]"), subscriber.callbacks);
    }

    @Test
    public void subscribersAreFoundByIdUntilRemoved() {
        MatlabSubscriberImpl first = new MatlabSubscriberImpl("/a");
        MatlabSubscriberImpl second = new MatlabSubscriberImpl("/b");
        // The registry is static and shared by the whole test run, so this test removes both
        // entries before it ends.
        MatlabSubscriberImpl.addSubscriber(first);
        MatlabSubscriberImpl.addSubscriber(second);
        assertSame(second, MatlabSubscriberImpl.getSubscriber(second.getSubscriberId()));
        // Removing one id leaves the other subscriber reachable.
        MatlabSubscriberImpl.removeSubscriber(first.getSubscriberId());
        assertNull(MatlabSubscriberImpl.getSubscriber(first.getSubscriberId()));
        // getSubscribers returns an Enumeration, and Collections.list turns it into a list for the
        // comparison.
        assertEquals(Collections.singletonList(second), Collections.list(MatlabSubscriberImpl.getSubscribers()));
        // Cleans up the registry so later tests start without this subscriber.
        MatlabSubscriberImpl.removeSubscriber(second.getSubscriberId());
    }
}
