/*
 * Defines the channel paths for evaluation traffic as string constants, each built by joining path
 * segments so that every response channel sits under /eval/response. Only the composed channel
 * names are public; the segment pieces stay private.
 */
package com.mathworks.messageservice.utils;

public final class AsyncEvalChannelUtils {
    private static final String OUTPUT = "/output";
    private static final String ERROR = "/error";
    private static final String EVAL_CHANNEL = "/eval";
    private static final String EVAL_RESPONSE_CHANNEL = EVAL_CHANNEL + "/response";
    /**
     * The sink text channels nest one level deeper, so SINKTEXT_OUTPUT_CHANNEL resolves to
     * /eval/response/sinktext/output.
     */
    private static final String SINKTEXT_CHANNEL = EVAL_RESPONSE_CHANNEL  + "/sinktext";
    public static final String EVAL_REQUEST_CHANNEl = EVAL_CHANNEL + "/request";
    public static final String EVAL_OUTPUT_CHANNEL = EVAL_RESPONSE_CHANNEL + OUTPUT;
    public static final String EVAL_ERROR_CHANNEL = EVAL_RESPONSE_CHANNEL + ERROR;
    public static final String EVAL_COMPLETION_CHANNEL = EVAL_RESPONSE_CHANNEL + "/completion";
    public static final String SINKTEXT_OUTPUT_CHANNEL = SINKTEXT_CHANNEL + OUTPUT;
    public static final String SINKTEXT_ERROR_CHANNEL = SINKTEXT_CHANNEL + ERROR;
    public static final String IQMINPUT_CHANNEL = EVAL_RESPONSE_CHANNEL + "/iqminput";
    public static final String SUGGEST_CHANNEL = EVAL_RESPONSE_CHANNEL + "/suggest";

    public static final String CLEAR_COMMAND_WINDOW_CHANNEL = EVAL_RESPONSE_CHANNEL + "/commandwindow/clear";
    public static final String OPEN_FILE_IN_EDITOR_CHANNEL = EVAL_RESPONSE_CHANNEL + "/editor/openfile";
}
