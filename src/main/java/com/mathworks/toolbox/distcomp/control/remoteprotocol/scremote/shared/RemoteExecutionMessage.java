package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * A message from a client to the Windows Remote Execution Service over peer messaging. The plain
 * message asks the service to end the command that was sent with the given sequence number.
 */
public class RemoteExecutionMessage implements Message {

    private static final long serialVersionUID = 1L;

    private final long fCommandSequenceNumber;

    public RemoteExecutionMessage(final long commandSequenceNumber) {
        fCommandSequenceNumber = commandSequenceNumber;
    }

    /**
     * @return the sequence number of the command message that this message is about.
     */
    public long getCommandSequenceNumber() {
        return fCommandSequenceNumber;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{command=" + fCommandSequenceNumber + "}";
    }
}
