/*
 * Last reply to a command request, carrying the sequence number of the request and the command's
 * exit status.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * The end of a command that the remote execution service ran, with its exit status; the last
 * answer to its {@link RemoteExecutionCommandMessage}.
 */
public final class RemoteExecutionExitMessage extends DefaultFinalReturnMessage {
    private static final long serialVersionUID = 1L;

    private final int fExitStatus;

    /**
     * originalSequenceNumber is the request's getSequenceNumber(), which ties this exit to its
     * command.
     */
    public RemoteExecutionExitMessage(final long originalSequenceNumber, final int exitStatus) {
        super(originalSequenceNumber);
        fExitStatus = exitStatus;
    }

    public int getExitStatus() {
        return fExitStatus;
    }
}
