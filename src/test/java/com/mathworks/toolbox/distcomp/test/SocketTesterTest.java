/*
 * Drives the interactive SocketTester.main by feeding scripted answers into System.in and
 * capturing everything it prints. One test runs it against a listener started on the loopback
 * address. The other covers a port out of range and input that ends too early. System streams are
 * swapped by each run and put back after every test.
 */
package com.mathworks.toolbox.distcomp.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;

public class SocketTesterTest {

    /**
     * The original streams are kept so that restoreStreams can undo the redirection done by
     * answer, even when an assertion fails.
     */
    private final InputStream fIn = System.in;
    private final PrintStream fOut = System.out;
    private final PrintStream fErr = System.err;

    @After
    public void restoreStreams() {
        System.setIn(fIn);
        System.setOut(fOut);
        System.setErr(fErr);
    }

    /**
     * Standard output and standard error both go into one buffer, so prompts and error reports
     * appear in the order they were written.
     */
    private static String answer(final String input) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
        SocketTester.main(new String[0]);
        System.out.flush();
        return out.toString();
    }

    /**
     * The server socket is closed before the port is returned, which frees the port for
     * startSocketListener to bind.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void connectsToAListenerOnLoopback() throws Exception {
        final int port = freePort();
        final Thread listener = new Thread(() -> SocketTester.startSocketListener("127.0.0.1", port));
        listener.start();
        String output = "";
        // The listener may not be bound yet, so the whole dialog is replayed up to 50 times, 100
        // ms apart, until a run reports success. "maybe" is not yes or no, so each run also prints
        // the reminder checked below.
        for (int i = 0; i < 50 && !output.contains("Successfully"); i++) {
            Thread.sleep(100);
            output = answer("maybe\nno\nyes\n127.0.0.1\n" + port + "\n");
        }
        listener.join(5000);
        assertTrue(output, output.contains("Please answer yes or no."));
        assertTrue(output, output.contains("Successfully opened a TCP socket to host 127.0.0.1 at port " + port + "."));
        // The listener thread must have ended, which shows that the one connection made was
        // accepted.
        assertFalse(listener.isAlive());
    }

    @Test(timeout = 30000)
    public void refusesAPortOutOfRangeAndInputThatEndsBeforeAnAnswer() {
        // 70000 is above 65535, so the port is refused and no connection is attempted.
        final String output = answer("no\nyes\n127.0.0.1\n70000\n");
        assertTrue(output, output.contains("Port was not between 1 and 65535."));
        assertFalse(output, output.contains("Successfully"));
        // Input that ends after the invalid answer "maybe" gets the end-of-input message instead
        // of another prompt.
        assertTrue(answer("maybe\n").contains("End of input reached before an answer was given."));
    }
}
