/*
 * Checks that log records published by a SocketLogRecordHandler on a port reach the Handler passed
 * to SocketLogRecordReceiver when it started on that port. A test Handler puts each delivered
 * record on a blocking queue. Delivery can finish after publish returns, so the tests wait on that
 * queue with timeouts. One test also checks that the sender's level filters records. The other
 * sends serialized objects that are not log records over raw sockets. It checks that none is
 * deserialized and that the receiver still accepts a real sender afterwards.
 */
package com.mathworks.toolbox.distcomp.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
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
        final int port = startReceiver(received);
        final SocketLogRecordHandler sender = new SocketLogRecordHandler(port);
        // With the level at INFO, the FINE record published next is dropped by the sender, which
        // is why only two records are expected.
        sender.setLevel(Level.INFO);
        sender.publish(new LogRecord(Level.WARNING, "first"));
        sender.publish(new LogRecord(Level.FINE, "below the sender's level"));
        sender.publish(new LogRecord(Level.INFO, "second"));
        sender.close();

        // Waits up to 10 seconds. If nothing arrives, poll returns null and the getMessage call
        // fails the test.
        final LogRecord first = received.poll(10, TimeUnit.SECONDS);
        assertEquals("first", first.getMessage());
        assertEquals(Level.WARNING, first.getLevel());
        assertEquals("second", received.poll(10, TimeUnit.SECONDS).getMessage());
        // A short 200 ms wait shows that the filtered FINE record never arrived.
        assertEquals(null, received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void otherObjectsAreNotReadAndTheReceiverTakesTheNextSender() throws Exception {
        final LinkedBlockingQueue<LogRecord> received = new LinkedBlockingQueue<>();
        final int port = startReceiver(received);
        // One plain serializable object and one exception are each written on their own
        // connection, and that connection is closed before the next one opens.
        for (final Object other : new Object[]{new NotARecord(), new IOException("not a record either")}) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
                 ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
                out.writeObject(other);
            }
        }

        final SocketLogRecordHandler sender = new SocketLogRecordHandler(port);
        final LogRecord record = new LogRecord(Level.SEVERE, "failed");
        // The attached cause must survive the transfer, which the final assertion reads back by
        // its message.
        record.setThrown(new IllegalStateException("the cause"));
        sender.publish(record);
        sender.close();
        assertEquals("the cause", received.poll(10, TimeUnit.SECONDS).getThrown().getMessage());
        // The flag stays false only if the receiver never deserialized the NotARecord instance
        // sent earlier.
        assertFalse(NotARecord.sRead);
    }

    /**
     * Serializable type whose custom readObject records that deserialization reached it.
     */
    private static final class NotARecord implements Serializable {
        /**
         * Volatile because deserialization may set it on a different thread from the one that
         * asserts it.
         */
        private static volatile boolean sRead;

        private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
            sRead = true;
            in.defaultReadObject();
        }
    }

    /**
     * Starts a receiver whose handler appends each delivered record to the given queue, and
     * returns the port that senders must connect to.
     */
    private static int startReceiver(final LinkedBlockingQueue<LogRecord> received) throws Exception {
        return SocketLogRecordReceiver.startSocketLogRecordReceiver(new Handler() {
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
    }
}
