/*
 * Runs one peer's messaging session. The constructor builds a communication group over any
 * pre-existing connections and registers a composite dispatcher with it. That dispatcher routes
 * incoming messages to the return-message registry first, then keep-alive, then the caller's
 * dispatchers, and runs on a single daemon thread. The error handler is activated with a shutdown
 * handler that holds a callback to closeIOStopExecutors, which releases keep-alive, both
 * executors, the streams and the registry before telling listeners whether the session closed
 * normally or with an error. Listeners live in a synchronized set that is copied before each
 * notification.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.DispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.mathworks.toolbox.distcomp.pmode.peermessaging.PackageInfo.LOGGER;

public class PeerSession
{
    /**
     * Single daemon thread given to the return-message registry when it is created.
     */
    private final ExecutorService fListenerExec;
    private final ObservableMessageRegistry fReturnMessageRegistry;
    private final ErrorHandler fErrorHandler;
    /**
     * Single daemon thread on which the communication group runs fDispatcher.
     */
    private final ExecutorService fDispatcherExec;
    private final CommunicationGroup fCommGroup;
    private final ShutdownHandler fShutdownHandler;
    private final DispatcherImpl fDispatcher;
    private final KeepAlive fKeepAlive;
    
    /**
     * Listeners are kept in a set, so adding the same listener twice returns false and it is
     * notified once.
     */
    private final Set<PeerSessionListener> fSessionListenerSet = Collections.synchronizedSet(new HashSet<PeerSessionListener>());

    /**
     * Initialize the peer session with the specified instance.
     * @param initInfo information about how to join
     * @param ownInfo this instance
     * @param errHandle handler for any problems
     * @param initFields dispatchers that correspond to messages to this session
     * @param aConns pre-existing connections.
     */
    public PeerSession(JoinInfo initInfo, PeerInstance ownInfo, ErrorHandler errHandle, Set<PeerDispatcher<? extends Message>> initFields, Collection<Connection> aConns)
    {
        this.fErrorHandler = errHandle;
        // The thread name prefix combines the simple class name with the field name, so both
        // session threads can be told apart in thread dumps.
        fListenerExec = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fListenerExec-", LOGGER));
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);
        LOGGER.log(DistcompLevel.THREE,"Initializing session.");
        // An empty collection, as passed by the four-argument constructor, yields an empty array.
        Connection[] connArray = aConns.toArray(new Connection[0]);
        this.fCommGroup = CommunicationGroup.CommunicationGroupBuilder.buildCommunicationGroup(initInfo, fErrorHandler, fReturnMessageRegistry, connArray, ownInfo);
        this.fDispatcher = DispatcherImpl.create();
        // The return-message dispatcher is registered before keep-alive and the caller's
        // dispatchers.
        fDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());

        // The shutdown handler reaches this session's resources only through this callback, which
        // defers to closeIOStopExecutors.
        ClosableSessionConnections sessionConnections = new ClosableSessionConnections() {
            @Override
            public void run(SessionShutdownEvent anEvent) {
                closeIOStopExecutors(anEvent);
            }
        };
        fShutdownHandler = new PeerShutdownHandlerImpl(fErrorHandler, sessionConnections);
        // Keep-alive is seeded with the instances the group reports as connected at this point in
        // construction.
        fKeepAlive = new KeepAlive(fCommGroup, fCommGroup.getConnectedInstances());
        fDispatcher.addDispatcher(fKeepAlive.getDispatcher());
        // The loop uses raw types. Each caller dispatcher receives the communication group as its
        // return group before it is registered, so it can reply once messages arrive.
        for (PeerDispatcher pd : initFields) {
            pd.initReturnGroup(fCommGroup);
            fDispatcher.addDispatcher(pd);
        }
        // Activation happens after all dispatchers are registered and before setDispatcher lets
        // messages flow.
        fErrorHandler.activate(fShutdownHandler);
        this.fDispatcherExec = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fDispatcherExec-", LOGGER));
        // Incoming messages are delivered to the dispatcher only from here on, on fDispatcherExec.
        this.fCommGroup.setDispatcher(fDispatcher, fDispatcherExec);
        fShutdownHandler.sessionStartupComplete();
        // Keep-alive starts only after the shutdown handler has been told startup is complete.
        fKeepAlive.start();
        LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    public PeerSession(JoinInfo initInfo, PeerInstance ownInfo, ErrorHandler errHandle, Set<PeerDispatcher<? extends Message>> initFields)
    {
        // Delegates with an empty connection list, so the group starts with no pre-existing
        // connections.
        this(initInfo, ownInfo, errHandle, initFields, Collections.<Connection>emptyList());
    }



    /**
     * Add a Connection.
     * @param aConn a connection
     */
    public void addConnection(Connection aConn)
    {
        this.fCommGroup.addConnection(aConn);
    }
    
    /**
     * Call this to inform the abstract instance that an instance has quit
     * @param anInst instance that has quit
     */
    public void removeInstance(Instance anInst)
    {
        this.fCommGroup.removeInstance(anInst);
    }
    
    /**
     * Reports whether shutdown has begun, which need not mean that closeIOStopExecutors has
     * finished.
     */
    public boolean hasShutdown()
    {
        return fShutdownHandler.hasShutdownBegun();
    }

    public OutputGroup getOutputGroup()
    {
        return fCommGroup;
    }

    /**
     * Returns true for a normal shutdown, false for an abnormal termination.
     */
    public boolean normalShutdown()
    {
        return fShutdownHandler.normalShutdown();
    }

    /**
     * Each step has its own try block, so a failure in one still lets later steps run. The
     * executors get shutdown rather than shutdownNow, so tasks already queued may still run.
     * Listeners are notified last, after all IO is closed.
     */
    private void closeIOStopExecutors(SessionShutdownEvent anEvent){
        try
        {
            fKeepAlive.shutdownNow();
        } catch(RuntimeException e){
            LOGGER.log(DistcompLevel.TWO, "Problem shutting down fKeepAlive", e);
        }
        try
        {
            if(fListenerExec != null){
                LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                fListenerExec.shutdown();
            }
        } catch(RuntimeException e){
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", e);
        }

        try
        {
            if(fDispatcherExec != null){
                LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.shutdown();
            }
        } catch(RuntimeException e){
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fDispatcherExec.", e);
        }

        try
        {
            LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch(RuntimeException e){
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.", e);
        }

        try
        {
            LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch(RuntimeException e){
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing ReturnMessageRegistry object.", e);
        }

        // This block catches Throwable, not just RuntimeException, because listener code runs
        // inside it.
        try
        {
            LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            notifySessionEnded(anEvent);
        } catch(Throwable t){
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", t);
        }

        LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors.");
    }

    /**
     * Returns false if the listener was already registered.
     */
    public boolean addSessionListener(PeerSessionListener aListener)
    {
        return fSessionListenerSet.add(aListener);
    }

    /**
     * Returns false if the listener was not registered.
     */
    public boolean removeSessionListener(PeerSessionListener aListener)
    {
        return fSessionListenerSet.remove(aListener);
    }

    /**
     * Lets notifySessionEnded choose between sessionClosed and sessionErrored once, then apply
     * that choice to every listener.
     */
    private static interface PeerSessionEndedEventDispatcher {
        public void dispatch(PeerSessionListener aListener);
    }
    
    private void notifySessionEnded(final SessionShutdownEvent anEvent)
    {
        PeerSessionEndedEventDispatcher anEventDispatcher;
        // For example, a NORMAL state calls sessionClosed on each listener and an ERROR state
        // calls sessionErrored. Any other state is logged, and no listener is called.
        switch(anEvent.getShutdownState()) {
            case NORMAL:
                anEventDispatcher = new PeerSessionEndedEventDispatcher() {
                    @Override
                    public void dispatch(PeerSessionListener aListener) {
                        aListener.sessionClosed(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            case ERROR:
                anEventDispatcher = new PeerSessionEndedEventDispatcher() {
                    @Override
                    public void dispatch(PeerSessionListener aListener) {
                        aListener.sessionErrored(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            default:
                LOGGER.log(DistcompLevel.ZERO, "PeerSession ended with unexpected ShutdownState" + anEvent.getShutdownState());
                return;
        }
        
        PeerSessionListener[] listeners;
        // Holding the set's lock keeps size and toArray consistent with each other. Iterating over
        // the copy lets listeners add or remove listeners during notification.
        synchronized(fSessionListenerSet) {
            listeners = fSessionListenerSet.toArray(new PeerSessionListener[fSessionListenerSet.size()]);
        }
        
        // Each listener runs in its own try block, so one that throws does not stop the others
        // from being notified.
        for(PeerSessionListener aListener:listeners){
            try
            {
                anEventDispatcher.dispatch(aListener);
            }
            catch(Throwable t)
            {
                LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    @Override
    public String toString()
    {
        // The string lists every field except fKeepAlive.
        return "PeerSession{" + "fListenerExec=" + fListenerExec + ", fReturnMessageRegistry=" + fReturnMessageRegistry + ", fErrorHandler=" + fErrorHandler + ", fDispatcherExec=" + fDispatcherExec + ", fCommGroup=" + fCommGroup + ", fShutdownHandler=" + fShutdownHandler + ", fDispatcher=" + fDispatcher + ", fSessionListenerSet=" + fSessionListenerSet + '}';
    }
}
