/*
 * Stand-in for the host engine's request to evaluate a command, with where its output and error
 * text go.
 */
package com.mathworks.mvm.exec;

import java.io.Writer;

public class MatlabEvalRequest extends MatlabRequest {

    private final String fCommand;

    public MatlabEvalRequest(final String command, final Writer outputWriter, final Writer errorWriter) {
        super(outputWriter, errorWriter);
        fCommand = command;
    }

    /** The command's output and error text are discarded. */
    public MatlabEvalRequest(final String command) {
        this(command, null, null);
    }

    public String getCommand() {
        return fCommand;
    }

    /** Whether the command was typed by a user (echoed and kept in the history). */
    public void setExternal(final boolean external) {
    }

    /** Whether the debugger's control output (stepping, stopping) is left out. */
    public void setSuppressDebugControlOutput(final boolean suppress) {
    }
}
