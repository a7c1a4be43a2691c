/*
 * One chunk of output from a remote command, with a flag telling whether it came from standard
 * error or standard output.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

/**
 * Output of a command that the remote execution service runs, from its standard output or error.
 */
public final class RemoteExecutionOutputMessage extends DefaultReturnMessage {
    private static final long serialVersionUID = 1L;

    private final boolean fIsError;
    private final byte[] fData;

    public RemoteExecutionOutputMessage(final long originalSequenceNumber, final boolean isError, final byte[] data) {
        super(originalSequenceNumber);
        fIsError = isError;
        // The array is copied in here and again on every read, so neither the sender nor a reader
        // can change the stored bytes.
        fData = data.clone();
    }

    /** @return whether the output is from standard error. */
    public boolean isError() {
        return fIsError;
    }

    public byte[] getData() {
        // Returns a new copy on each call.
        return fData.clone();
    }
}
