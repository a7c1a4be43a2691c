/*
 * Runs one copier thread per redirect on a shared instance, and returns a RedirectionPair holding
 * the input and that thread. A redirect ends in one of two ways. awaitEndOfInput joins the thread
 * without limit. removeRedirect joins it for the grace period and then closes the input, which
 * makes a blocked read fail so the thread stops. Every write is synchronized on its output stream,
 * so redirects sharing one sink never split a chunk or line.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Copies input streams, such as the output of child processes, to output streams, each on its
 * own daemon thread until the input ends. A redirect is removed once its input has ended, or has
 * been closed after a grace period.
 */
public final class StreamRedirector {

    private static final StreamRedirector INSTANCE = new StreamRedirector();

    /** How long {@link #removeRedirect} waits for the input to end before it closes it. */
    private static final long END_GRACE_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * A running redirect, returned by {@link #addRedirect} and handed back to
     * {@link #removeRedirect}.
     */
    public static final class RedirectionPair {
        private final InputStream fIn;
        /**
         * The copying thread; joining it is how callers learn that the input has ended.
         */
        private final Thread fCopier;

        private RedirectionPair(final InputStream in, final Thread copier) {
            fIn = in;
            fCopier = copier;
        }
    }

    private StreamRedirector() {
    }

    public static StreamRedirector getInstance() {
        return INSTANCE;
    }

    /**
     * Copies {@code in} to {@code out} byte for byte.
     */
    public RedirectionPair addRedirect(final InputStream in, final OutputStream out) {
        return start(in, new Runnable() {
            @Override
            public void run() {
                final byte[] buffer = new byte[8192];
                try {
                    // read returns -1 at the end of input, which ends the loop; a read of zero
                    // bytes writes nothing. This byte variant never closes the input itself.
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        // The lock keeps each write together with its flush, so other redirects to
                        // the same sink cannot interleave. The flush makes output visible as soon
                        // as it arrives.
                        synchronized (out) {
                            out.write(buffer, 0, n);
                            out.flush();
                        }
                    }
                } catch (final IOException e) {
                    // The input was closed or the output failed: the redirect ends.
                }
            }
        });
    }

    /**
     * Copies {@code in} to {@code out} line by line, each line preceded by {@code prefix}.
     */
    public RedirectionPair addRedirect(final InputStream in, final OutputStream out, final String prefix) {
        // One charset serves both decoding and re-encoding, so text round-trips in the JVM default
        // charset.
        final Charset charset = Charset.defaultCharset();
        return start(in, new Runnable() {
            @Override
            public void run() {
                // The try-with-resources closes the reader, and with it the input, when the loop
                // ends or a read fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        // readLine strips the line ending, and the platform separator is appended
                        // instead. For example, prefix "[out] " and line "ok" give "[out] ok" plus
                        // the separator; a last line without a terminator also gets one.
                        final byte[] bytes = (prefix + line + System.lineSeparator()).getBytes(charset);
                        synchronized (out) {
                            out.write(bytes);
                            out.flush();
                        }
                    }
                } catch (final IOException e) {
                    // The input was closed or the output failed: the redirect ends.
                }
            }
        });
    }

    /**
     * Waits for the input of the redirect to end, closing it if it has not ended within the grace
     * period, so that everything the input held has been copied when this returns.
     */
    public void removeRedirect(final RedirectionPair pair) {
        boolean interrupted = false;
        try {
            // Waits at most END_GRACE_MILLIS, one second, for the copier to finish on its own.
            pair.fCopier.join(END_GRACE_MILLIS);
        } catch (final InterruptedException e) {
            interrupted = true;
        }
        try {
            // Closing the input makes a read that is still blocked fail with IOException, which
            // the copier treats as the end of the redirect.
            pair.fIn.close();
        } catch (final IOException e) {
            // Nothing more can be read from it either way.
        }
        if (interrupted) {
            // Restores the interrupt only after the close, so the input is closed even when the
            // wait was interrupted, and the caller still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits, without limit, for the input of the redirect to end, so that everything the input
     * held has been copied when this returns.
     */
    public void awaitEndOfInput(final RedirectionPair pair) throws InterruptedException {
        // No timeout: if the input never ends, this blocks until the calling thread is
        // interrupted.
        pair.fCopier.join();
    }

    private static RedirectionPair start(final InputStream in, final Runnable copy) {
        // The thread name carries the input stream's toString. Daemon status means a copier still
        // blocked on a read never keeps the JVM from exiting.
        final Thread copier = new Thread(copy, StreamRedirector.class.getSimpleName() + " " + in);
        copier.setDaemon(true);
        copier.start();
        return new RedirectionPair(in, copier);
    }
}
