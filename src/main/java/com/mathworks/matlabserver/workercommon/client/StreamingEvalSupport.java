/*
 * A single shared instance with no state of its own, which derives the streaming-eval decision
 * from ClientContext on every call.
 */
package com.mathworks.matlabserver.workercommon.client;

/**
 * Tells client services how to reach the client of the eval that runs now.
 */
public final class StreamingEvalSupport {
    private static final StreamingEvalSupport INSTANCE = new StreamingEvalSupport();

    private StreamingEvalSupport() {
    }

    public static StreamingEvalSupport getInstance() {
        return INSTANCE;
    }

    /**
     * True while an eval of a client that uses streaming eval runs; then messages for the client
     * are pushed rather than queued for its next request.
     */
    public boolean isStreamingEvalActive() {
        // Read once into a local so the null check and the flag read use the same context, even if
        // another thread clears it in between.
        ClientContextInfo context = ClientContext.getCurrentClientContext();
        return context != null && context.isClientUsingStreamingEval();
    }
}
