package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * A reply to an earlier message. ObservableMessageFuture completes only when it receives the
 * FinalReturnMessage subtype.
 */
public interface ReturnMessage extends Message
{
    /** @return the sequence number of the message that caused this message to be returned. */
    long getOriginalSequenceNumber();
}
