/*
 * A message carrying the names the client cleared, sent to every lab by the session's path
 * forwarder.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tells the labs what the client cleared (functions, classes, variables), so that they clear it
 * too.
 */
public final class ClearNotificationCommand extends MCommand {
    private static final long serialVersionUID = 1L;

    private final List<String> fClearArguments;

    public ClearNotificationCommand(final String[] clearArguments) {
        // Copied into a list of its own, so later changes to the caller's array do not reach the
        // message.
        fClearArguments = new ArrayList<>(Arrays.asList(clearArguments));
    }

    List<String> getClearArguments() {
        return fClearArguments;
    }
}
