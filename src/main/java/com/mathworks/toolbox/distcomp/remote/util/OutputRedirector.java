/*
 * Starts two redirects on the shared StreamRedirector, one for a command's output stream and one
 * for its error stream, so callers handle both as one unit. Copying begins in the constructor,
 * each stream on its own thread. awaitEndOfRedirects waits for both without limit. close instead
 * bounds each wait by the redirector's grace period and then closes the inputs.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the output and error streams of a command to two output streams, each line preceded by
 * a prefix where prefixes are given.
 */
public final class OutputRedirector {

    /**
     * The process-wide singleton; every OutputRedirector shares it.
     */
    private final StreamRedirector fRedirector = StreamRedirector.getInstance();
    private final StreamRedirector.RedirectionPair fOutputPair;
    private final StreamRedirector.RedirectionPair fErrorPair;

    /**
     * Copies the streams byte for byte.
     */
    public OutputRedirector(final InputStream output, final InputStream error,
                            final OutputStream outputSink, final OutputStream errorSink) {
        fOutputPair = fRedirector.addRedirect(output, outputSink);
        fErrorPair = fRedirector.addRedirect(error, errorSink);
    }

    /**
     * Copies the streams line by line, each line preceded by its stream's prefix.
     */
    public OutputRedirector(final InputStream output, final InputStream error,
                            final OutputStream outputSink, final OutputStream errorSink,
                            final String outputPrefix, final String errorPrefix) {
        fOutputPair = fRedirector.addRedirect(output, outputSink, outputPrefix);
        fErrorPair = fRedirector.addRedirect(error, errorSink, errorPrefix);
    }

    /**
     * Waits until both streams have ended and all they held has been copied.
     */
    public void awaitEndOfRedirects() throws InterruptedException {
        // Output is awaited first; an interrupt during that wait throws before the error redirect
        // is awaited.
        fRedirector.awaitEndOfInput(fOutputPair);
        fRedirector.awaitEndOfInput(fErrorPair);
    }

    /**
     * Ends both redirects, giving each stream a moment to end by itself first.
     */
    public void close() {
        // Each removal can wait up to the one-second grace period, so close can take about two
        // seconds when neither stream ends by itself.
        fRedirector.removeRedirect(fOutputPair);
        fRedirector.removeRedirect(fErrorPair);
    }
}
