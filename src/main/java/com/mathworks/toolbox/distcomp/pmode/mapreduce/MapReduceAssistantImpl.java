/*
 * Ties the MapReduce pieces to one communication group. It builds a single dispatcher bound to
 * that group, hands out a new PeerSink for each target instance, and passes the local sink on to
 * the dispatcher.
 */
package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

public final class MapReduceAssistantImpl implements MapReduceAssistant {

    private final SessionService fSession;
    private final CommunicationGroup fCommGroup;
    /**
     * Created once per assistant. Incoming messages dispatched through it reach whichever sink was
     * last passed to setDispatcherSink.
     */
    private final MapReduceDispatcher fMapReduceDispatcher;

    public MapReduceAssistantImpl( final SessionService session,
                                   final CommunicationGroup commGroup ) {
        fSession = session;
        fCommGroup = commGroup;
        fMapReduceDispatcher = new MapReduceDispatcherImpl( fCommGroup );
    }

    public Instance getLocalInstance() {
        return fCommGroup.getLocalInstance();
    }

    public Sink createSinkToInstance( final Instance instance ) {
        // Each call builds a new PeerSink, so flush state is tracked per returned sink and is not
        // shared with other sinks to the same instance.
        return new PeerSink( instance, fSession, fCommGroup );
    }

    public void setDispatcherSink( final Sink mq ) {
        fMapReduceDispatcher.setSink( mq );
    }

    public MapReduceDispatcher getDispatcher() {
        return fMapReduceDispatcher;
    }
}
