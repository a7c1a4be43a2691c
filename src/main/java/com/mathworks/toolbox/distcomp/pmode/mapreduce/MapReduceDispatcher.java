package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;

/**
 * <p>The MapReduceDispatcher is an extension of the {@link
 * com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher Dispatcher}
 * interface that delivers dispatched messages to a {@link Sink}.
 *
 */
public interface MapReduceDispatcher extends Dispatcher<MapReduceMessage> {
    /**
     * Set the key value pairs' {@link Sink} instance as destination for any
     * successfully dispatched message.
     */
    public void setSink( Sink sink );
}
