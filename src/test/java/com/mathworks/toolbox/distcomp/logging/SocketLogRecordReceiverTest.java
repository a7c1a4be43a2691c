/*
 * Starts a socket log receiver that hands each arriving record to a queue-backed handler. Records
 * are then sent to its port through SocketLogRecordHandler. The test checks that only records at
 * or above the sender's level arrive, in order and with their level and message intact.
 */
package com.mathworks.toolbox.distcomp.logging;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.Test;

public class SocketLogRecordReceiverTest {

    @Test
    public void recordsSentThroughTheHandlerArriveAtTheReceiversHandler() throws Exception {
        final LinkedBlockingQueue<LogRecord> received = new LinkedBlockingQueue<>();
        // Returns the port the receiver listens on, which the sender connects to.
        final int port = SocketLogRecordReceiver.startSocketLogRecordReceiver(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                received.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        final SocketLogRecordHandler sender = new SocketLogRecordHandler(port);
        sender.setLevel(Level.INFO);
        sender.publish(new LogRecord(Level.WARNING, "first"));
        // FINE is below the INFO level set on the sender, so the sender drops it and it never
        // reaches the queue.
        sender.publish(new LogRecord(Level.FINE, "below the sender's level"));
        sender.publish(new LogRecord(Level.INFO, "second"));
        sender.close();

        final LogRecord first = received.poll(10, TimeUnit.SECONDS);
        assertEquals("first", first.getMessage());
        assertEquals(Level.WARNING, first.getLevel());
        assertEquals("second", received.poll(10, TimeUnit.SECONDS).getMessage());
        // A short poll that returns null shows that no third record came through.
        assertEquals(null, received.poll(200, TimeUnit.MILLISECONDS));
    }
}
