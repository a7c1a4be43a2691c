package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * <p>The MapReduceAssistant interface gives access to the local instance,
 * creates Sinks that push data to other instances, and associates the
 * MapReduce Dispatcher with the local Sink that receives incoming data.
 */
public interface MapReduceAssistant {
    /** Return the local instance from the communication group. */
    public Instance getLocalInstance();
    /** Return a new {@link PeerSink} instance. */
    public Sink createSinkToInstance( Instance instance );
    /**
     * Associate the MapReduce Dispatcher with a local Sink.
     *
     * <p>The Sink should be provided before any incoming messages from
     * another MapReduce process arrive so that they may be properly handled.
     *
     * @param queue The local Sink.
     */
    public void setDispatcherSink( Sink queue );
}
