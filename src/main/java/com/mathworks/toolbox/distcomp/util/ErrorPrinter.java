package com.mathworks.toolbox.distcomp.util;

/**
 * Prints errors for the user of a command-line tool.
 */
public interface ErrorPrinter {

    /**
     * Prints the message and then the exception.
     */
    void printError(String message, Exception e);

    /**
     * Prints the exception: a {@link DistcompDiagnosticException} as its message and the messages
     * of its causes, any other exception with its stack trace.
     */
    void printError(Throwable e);

    /**
     * Prints the exception with or without its stack trace.
     */
    void printThrowable(Throwable e, boolean isStackTrace);

    /**
     * Prints the message followed by the optional text below it.
     */
    void printError(String message, String postString);
}
