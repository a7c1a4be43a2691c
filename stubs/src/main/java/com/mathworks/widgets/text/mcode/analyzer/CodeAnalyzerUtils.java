/*
 * Stand-in for the host editor's code analyzer helpers: a message is an error when its severity
 * says so.
 */
package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.widgets.text.mcode.MLint;

public final class CodeAnalyzerUtils {
    /** The severity of an error message; warnings are below it. */
    public static final int ERROR_SEVERITY = 2;

    private CodeAnalyzerUtils() {
    }

    public static boolean isError(MLint.Message message) {
        return message.getSeverity() >= ERROR_SEVERITY;
    }
}
