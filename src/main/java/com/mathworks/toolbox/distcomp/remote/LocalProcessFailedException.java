/*
 * Base exception for a local process that could not be started. It keeps its own copy of the
 * process's command words and rebuilds a printable command line from them for subclass messages.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception thrown when a local process that carries out a {@link Command} cannot be started.
 * Subclasses name the process in their messages through {@link #getFormattedCommand()}.
 */
public abstract class LocalProcessFailedException extends ProtocolDispatchException {

    private final List<String> fCommand;

    /**
     * @param command the words of the process's command line.
     * @param cause   the failure to start it.
     */
    public LocalProcessFailedException(final List<String> command, final IOException cause) {
        super(cause);
        // Copied so that later changes to the caller's list cannot alter the message.
        fCommand = new ArrayList<String>(command);
    }

    /**
     * @return the command line with its words separated by spaces.
     */
    protected String getFormattedCommand() {
        final StringBuilder builder = new StringBuilder();
        for (final String word : fCommand) {
            // A space goes only between words, never before the first: ["ssh", "-l", "u"] gives
            // "ssh -l u", and an empty list gives "".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word);
        }
        return builder.toString();
    }
}
