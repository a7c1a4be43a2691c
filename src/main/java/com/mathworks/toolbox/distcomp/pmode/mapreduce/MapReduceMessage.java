package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

/**
 * <p>The MapReduceMessage interface exists to encapsulate all messages
 * destined for a {@link Sink} instance. The role of a MapReduceMessage is to
 * push its information to the Sink.
 *
 */
public interface MapReduceMessage extends Message, Disposable {
    /**
     * mq is null when no sink has been set. The caller disposes the message afterwards.
     */
    public void dispatch( Sink mq, Instance instance, CommunicationGroup comm )
            throws InterruptedException;
}
