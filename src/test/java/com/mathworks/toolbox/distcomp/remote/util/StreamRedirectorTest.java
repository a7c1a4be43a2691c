/*
 * Checks that the shared StreamRedirector copies a child process's output into a stream. It puts
 * the given prefix before each line and ends each line with the platform separator.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class StreamRedirectorTest {

    @Test
    public void everyLineOfTheProcessArrivesWithThePrefixOnceTheRedirectIsRemoved() throws Exception {
        final Process process = new ProcessBuilder("sh", "-c", "echo one; echo two").start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final StreamRedirector redirector = StreamRedirector.getInstance();
        final StreamRedirector.RedirectionPair pair = redirector.addRedirect(process.getInputStream(), out, "[3]");
        process.waitFor();
        // The assertion follows removeRedirect directly, so both prefixed lines must already be in
        // the buffer when it returns.
        redirector.removeRedirect(pair);
        assertEquals("[3]one" + System.lineSeparator() + "[3]two" + System.lineSeparator(), out.toString());
    }
}
