/*
 * Uses pairs of MessageServiceLoopback instances. The source forwards what it publishes to a
 * target set with setMessageService, and the target holds the subscribers. The tests cover
 * wildcard channel matching, a throwing subscriber not blocking the others, delayed delivery
 * released by deliverNext and flush, unsubscribing, and rejection of malformed channel names in
 * subscribe, unsubscribe and the MessageRaw constructor.
 */
package com.mathworks.messageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessageServiceLoopbackTest {

    /**
     * Each subscriber appends "channel=data" to its list, so every assertion checks both where a
     * message went and what it carried.
     */
    private static Subscriber recorder(final List<String> received) {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                received.add(message.getChannel() + "=" + message.getData());
            }
        };
    }

    /**
     * The target must be set before publish, because the source only forwards messages.
     */
    private static MessageServiceLoopback loopbackTo(MessageService target) {
        final MessageServiceLoopback loopback = new MessageServiceLoopback();
        loopback.setMessageService(target);
        return loopback;
    }

    @Test
    public void wildcardsMatchOneOrAnyNumberOfTrailingParts() {
        final MessageServiceLoopback target = new MessageServiceLoopback();
        final List<String> exact = new ArrayList<>();
        final List<String> oneLevel = new ArrayList<>();
        final List<String> anyLevel = new ArrayList<>();
        target.subscribe("/a/b", recorder(exact));
        target.subscribe("/a/*", recorder(oneLevel));
        target.subscribe("/a/**", recorder(anyLevel));

        final MessageServiceLoopback source = loopbackTo(target);
        source.publish("/a/b", 1);
        source.publish("/a/c", 2);
        source.publish("/a/b/c", 3);
        source.publish("/x/b", 4);

        // Tracing the four messages: /a/b reaches all three subscribers, /a/c reaches the * and **
        // subscribers, /a/b/c reaches only **, and /x/b reaches none.
        assertEquals(List.of("/a/b=1"), exact);
        assertEquals(List.of("/a/b=1", "/a/c=2"), oneLevel);
        assertEquals(List.of("/a/b=1", "/a/c=2", "/a/b/c=3"), anyLevel);
    }

    @Test
    public void aFailingSubscriberDoesNotStopTheOthers() {
        final MessageServiceLoopback target = new MessageServiceLoopback();
        final List<String> received = new ArrayList<>();
        // This subscriber is registered before the recorder, so its exception comes first in
        // registration order. The recorder is still expected to get the message.
        target.subscribe("/c", new Subscriber() {
            @Override
            public void handle(Message message) {
                throw new IllegalStateException("broken handler");
            }
        });
        target.subscribe("/c", recorder(received));
        loopbackTo(target).publish("/c", "x");
        assertEquals(List.of("/c=x"), received);
    }

    @Test
    public void delayedMessagesWaitUntilDeliveredNewestFirst() {
        final MessageServiceLoopback target = new MessageServiceLoopback();
        final List<String> received = new ArrayList<>();
        target.subscribe("/d", recorder(received));
        final MessageServiceLoopback source = loopbackTo(target);
        // With a delay set, publish delivers nothing by itself, and messages wait until
        // deliverNext or flush releases them.
        source.setDelay(60000);
        source.publish("/d", "first");
        source.publish("/d", "second");
        assertEquals(List.of(), received);

        // deliverNext releases the most recently published message first, so "second" arrives
        // before "first".
        source.deliverNext();
        assertEquals(List.of("/d=second"), received);
        // flush delivers everything still waiting.
        source.flush();
        assertEquals(List.of("/d=second", "/d=first"), received);
        // With nothing waiting, deliverNext does nothing and does not throw.
        source.deliverNext();
        assertEquals(2, received.size());
    }

    @Test
    public void unsubscribedHandlersHearNoMoreAndBadChannelsAreRefused() {
        final MessageServiceLoopback target = new MessageServiceLoopback();
        final List<String> received = new ArrayList<>();
        final Subscriber subscriber = recorder(received);
        target.subscribe("/e", subscriber);
        target.unsubscribe("/e", subscriber);
        loopbackTo(target).publish("/e", "x");
        assertEquals(List.of(), received);

        // The four channels are each refused for a different reason: no leading slash, a trailing
        // slash, a space, and a wildcard that is not the last part.
        for (String channel : new String[]{"e", "/e/", "/a b", "/*/e"}) {
            try {
                target.subscribe(channel, subscriber);
                fail("subscribed to " + channel);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // The only subscriber on /e was already removed, so unsubscribing again counts as bad
            // input.
            target.unsubscribe("/e", subscriber);
            fail("unsubscribed from a channel without subscribers");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The MessageRaw constructor also checks the channel, but it signals a bad channel
            // with UnsupportedOperationException rather than IllegalArgumentException.
            new MessageRaw("no-slash", new byte[0]);
            fail("made a message on an invalid channel");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
