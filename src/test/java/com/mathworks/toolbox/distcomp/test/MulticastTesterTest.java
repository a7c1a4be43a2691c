/*
 * Runs a MulticastTester on the group address 239.1.1.1. The first test sends a host-tagged
 * message and reads it back on the same machine. The second checks how a message is matched to
 * this host by its text alone. Both tests are skipped, not failed, where the machine has no
 * multicast interface or route.
 */
package com.mathworks.toolbox.distcomp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramSocket;
import org.junit.Assume;
import org.junit.Test;

public class MulticastTesterTest {

    /**
     * assumeNoException marks the test as skipped. The throw after it only satisfies the compiler,
     * which needs every path to return or throw.
     */
    private static MulticastTester create(final int port) {
        try {
            return new MulticastTester("239.1.1.1", port);
        } catch (final RuntimeException e) {
            Assume.assumeNoException("No multicast interface on this machine", e);
            throw e;
        }
    }

    @Test
    public void hearsTheMessageItSendsToTheGroup() throws Exception {
        final int port;
        // An ephemeral port is bound and released at once, so the tester can take a port that was
        // free a moment ago.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        final MulticastTester tester = create(port);
        final String message = tester.getHostName() + " : 7";
        // A time-to-live of 0 keeps the datagram on this machine.
        tester.getSocket().setTimeToLive(0);
        try {
            tester.sendString(message);
        } catch (final IOException e) {
            Assume.assumeNoException("No multicast route on this machine", e);
        }
        // The receive only succeeds because the socket is a member of the group it sends to, so
        // its own datagram comes back to it.
        assertEquals(message, tester.receiveString());
        assertTrue(tester.isMessageFromThisHost(message));
        tester.getSocket().close();
    }

    @Test
    public void tellsMessagesOfThisHostByTheNameBeforeTheLastSeparator() {
        final MulticastTester tester = create(0);
        final String host = tester.getHostName();
        // Only the text before the last " : " counts as the host. "host : 12" matches, while a
        // longer name, an empty name, or no separator at all does not.
        assertTrue(tester.isMessageFromThisHost(host + " : 12"));
        assertFalse(tester.isMessageFromThisHost("other-" + host + " : 12"));
        assertFalse(tester.isMessageFromThisHost(" : 12"));
        assertFalse(tester.isMessageFromThisHost(host));
        tester.getSocket().close();
    }
}
