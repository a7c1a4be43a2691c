/*
 * Builds and runs one end of a parallel session: the client, connected to every lab, or a lab,
 * connected to the client. The constructor wires the parts both ends share and registers the
 * common dispatchers; startClient or startLab adds the role's own parts and calls start, and
 * awaitStartup then forces a shutdown and throws if the session did not start in time. Session
 * info changes only while IDLE or BUSY, under fInfoLock, and every change is reported to listeners
 * on the Swing event thread. Both shutdown handlers end in closeIOStopExecutors.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.MapReduceAssistant;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.MapReduceAssistantImpl;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueueImpl;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.pmode.transfer.TransferCommand;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * A session of the client or of one lab: the communication group over the session's
 * connections, the dispatchers of the messages that arrive, the language controllers, and the
 * shutdown. Messages that do their own work run one after the other on the dispatch thread.
 */
final class Session implements SessionService, LanguageControllerProvider {
    /**
     * Picks the client or lab label in toString and whether the lab's output writers are torn down
     * on close.
     */
    private final boolean fIsClient;
    private final SessionServicesFactory fServicesFactory;
    /**
     * On the client the number of lab connections; on a lab the peer instance's lab count, or else
     * its connection count.
     */
    private final int fPoolSize;
    /**
     * Single thread handed to the return-message registry and to callers through
     * getListenerExecutor; it is the last executor shut down when the session closes.
     */
    private final ExecutorService fListenerExec;
    /**
     * Single thread on which the communication group runs fDispatcher, so incoming messages of
     * every kind are handled one at a time in arrival order.
     */
    private final ExecutorService fDispatchExec;
    /**
     * A cached pool starts a thread per pending controller request, so a request still waiting for
     * labs does not hold up the next one.
     */
    private final ExecutorService fControllerExec;
    /**
     * Maps roles (client, lab n) to connection instances; the local role is registered in the
     * constructor and, on a lab, the client's role in create.
     */
    private final SessionRoleMapping fRoleMapping = new SessionRoleMapping();
    private final SessionErrorHandler fErrorHandler;
    private final ReturnMessageDispatcherImpl fRegistry;
    private final CommunicationGroup fCommGroup;
    private final RoleCommunicationGroup fRoleCommGroup;
    private final KeepAlive fKeepAlive;
    private final ResourceManagerImpl fResourceManager = new ResourceManagerImpl();
    /**
     * Its backlog grows with the pool: the constant times the pool size, with a pool of 0 counted
     * as 1.
     */
    private final FutureWaiter fFutureWaiter;
    private final DispatcherImpl fDispatcher = DispatcherImpl.create();
    private final Transfer fTransfer;
    private final FileDependenciesAssistantImpl fFileDependenciesAssistant;
    private final MapReduceAssistantImpl fMapReduceAssistant;
    /**
     * Synchronized so listeners may be added or removed from any thread; fireListeners copies it
     * under the same lock.
     */
    private final Set<SessionListener> fSessionListeners = Collections.synchronizedSet(new HashSet<SessionListener>());

    /** Guards the session info and the count of busy workers. */
    private final Object fInfoLock = new Object();
    /**
     * Replaced as a whole through SessionInfo's factory methods, always under fInfoLock.
     */
    private SessionInfo fSessionInfo;
    /**
     * Number of workers currently held; clamped so it never drops below 0.
     */
    private int fNumWorkersBusy = 0;

    private MExecutor fMExecutor;
    private ShutdownHandler fShutdownHandler;
    /**
     * Set by start; hasSessionStarted waits on it.
     */
    private Awaitable fStarted;

    // The client's parts
    private LabsImpl fLabs;
    /**
     * Null on a lab; the close path tests fPathForwarder and fTaskQueue for null before use, and
     * fTaskQueue is made only on the first getTaskQueue.
     */
    private RemoteCompositeAssistant fCompositeAssistant;
    private ClientShutdownInvoker fShutdownInvoker;
    private TaskQueueImpl fTaskQueue;
    private PathForwarder fPathForwarder;

    // A lab's parts
    private Client fClient;
    /**
     * Null on the client, where closeIOStopExecutors skips it.
     */
    private TaskDispatcherImpl fTaskDispatcher;

    /**
     * The client's session over its connections to the labs.
     *
     * @param clientInstance the instance the client presented to the labs.
     */
    static Session create(final SessionServicesFactory servicesFactory, final List<Connection> labConnections,
                          final Instance clientInstance, final boolean useMWMPIForPMode, final SessionInfo sessionInfo)
        throws InterruptedException, SessionStartupFailedException {
        // The client's own role is the client, and the pool size is the number of lab connections.
        final Session session = new Session(true, servicesFactory, labConnections, clientInstance,
                                            ProcessInstance.getClientInstance(), sessionInfo, labConnections.size());
        // start runs inside startClient; awaitStartup then waits, shutting down and throwing if
        // the session did not start in time.
        session.startClient();
        session.awaitStartup();
        return session;
    }

    /**
     * A lab's session over its connection to the client.
     */
    static Session create(final SessionServicesFactory servicesFactory, final List<Connection> connections,
                          final int labIndex, final Instance clientInstance)
        throws InterruptedException, SessionStartupFailedException {
        // The first connection supplies the local instance, so at least one connection is needed.
        final Instance localInstance = connections.get(0).getLocalInstance();
        // A pool peer instance reports the whole pool's lab count; otherwise each connection
        // counts as one lab.
        final int poolSize = localInstance instanceof MatlabPoolPeerInstance
            ? ((MatlabPoolPeerInstance) localInstance).getNumberOfLabs() : connections.size();
        // A lab's session runs from its start, so that how it ends (and why) is recorded.
        final SessionInfo started = SessionInfo.started(SessionInfo.starting(SessionInfo.NULL_SESSION_INFO, "", "",
            Long.MAX_VALUE, false, false), poolSize);
        final Session session = new Session(false, servicesFactory, connections, localInstance,
                                            ProcessInstance.getLabInstance(labIndex), started, poolSize);
        // Registered before startLab calls start, so the client's role resolves by the time
        // messages begin to flow.
        session.fRoleMapping.registerProcess(ProcessInstance.getClientInstance(), clientInstance);
        session.startLab(labIndex);
        session.awaitStartup();
        return session;
    }

    private Session(final boolean isClient, final SessionServicesFactory servicesFactory,
                    final List<Connection> connections, final Instance localInstance, final ProcessInstance localRole,
                    final SessionInfo sessionInfo, final int poolSize) {
        fIsClient = isClient;
        fServicesFactory = servicesFactory;
        fPoolSize = poolSize;
        fSessionInfo = sessionInfo;
        fListenerExec = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory("Session fListenerExec-", PackageInfo.LOGGER));
        fDispatchExec = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory("Session fDispatchExec-", PackageInfo.LOGGER));
        fControllerExec = Executors.newCachedThreadPool(
            NamedThreadFactory.createDaemonThreadFactory("Session fControllerExec-", PackageInfo.LOGGER));
        fErrorHandler = servicesFactory.buildErrorHandler(fRoleMapping);
        fRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);
        // The local role is mapped before the communication group is built.
        fRoleMapping.registerProcess(localRole, localInstance);
        // Every connection joins one group, using the first connection's join information.
        fCommGroup = CommunicationGroup.CommunicationGroupBuilder.buildCommunicationGroup(
            connections.get(0).getJoinInfo(), fErrorHandler, fRegistry,
            connections.toArray(new Connection[connections.size()]), localInstance);
        fRoleCommGroup = new RoleCommunicationGroup(fCommGroup, fRoleMapping);
        // The role group observes the communication group, so it hears when connections are
        // established and lost.
        fCommGroup.addCommunicationObserver(fRoleCommGroup);
        fKeepAlive = servicesFactory.buildKeepAlive(fCommGroup);
        fFutureWaiter = new FutureWaiter(SessionConstants.sFUTURE_WAITER_BACKLOG * Math.max(1, poolSize));
        fTransfer = new Transfer(this);
        fFileDependenciesAssistant = new FileDependenciesAssistantImpl(this);
        fMapReduceAssistant = new MapReduceAssistantImpl(this, fCommGroup);

        // Dispatchers are added in this order, which is also the order in which they receive a
        // message matching several of them.
        fDispatcher.addDispatcher(fRegistry.getDispatcher());
        fDispatcher.addDispatcher(fKeepAlive.getDispatcher());
        fDispatcher.addDispatcher(fMapReduceAssistant.getDispatcher());
        fDispatcher.addDispatcher(new Dispatcher<DispatchableMessage>() {
            @Override
            public void dispatch(final DispatchableMessage message, final Instance source) {
                // The message does its own work, answering through the communication group and
                // reaching session services through this session.
                message.dispatch(fCommGroup, source, Session.this);
            }
        });
        fDispatcher.addDispatcher(new Dispatcher<TransferCommand>() {
            @Override
            public void dispatch(final TransferCommand command, final Instance source) {
                // The transfer manager is given the sender's role, not its connection instance.
                fTransfer.getTransferManager().dispatch(command, fRoleMapping.instanceToRole(source));
            }
        });
        fDispatcher.addDispatcher(new Dispatcher<MExecutorCommand>() {
            @Override
            public void dispatch(final MExecutorCommand command, final Instance source) {
                // fMExecutor is assigned in startClient or startLab before start sets this
                // dispatcher on the group, so it is never null here.
                fMExecutor.dispatch(command, source);
            }
        });
    }

    private void startClient() {
        fMExecutor = new ClientMExecutorImpl();
        // The client's shutdown handler closes the session through this, which runs
        // closeIOStopExecutors.
        final ClosableSessionConnections connections = new ClosableSessionConnections() {
            @Override
            public void run(final SessionShutdownEvent event) {
                closeIOStopExecutors(event);
            }
        };
        fShutdownHandler = new ClientShutdownHandlerImpl(this, fCommGroup, connections, Collections.<Instance>emptyList());
        fLabs = LabsImpl.create(this);
        // LabsImpl observes the group, hearing when a lab's connection comes or goes.
        fCommGroup.addCommunicationObserver(fLabs);
        fCompositeAssistant = new RemoteCompositeAssistant(this);
        // fLabs is already set at this point, which sendToLabs relies on once path events start
        // arriving.
        fPathForwarder = new PathForwarder();
        PathNotificationGateway.addListener(fPathForwarder);
        // The shutdown invoker is built after start, from the session info as it then stands, and
        // is added as a listener to hear later info changes.
        start();
        fShutdownInvoker = ClientShutdownInvoker.buildClientShutdownInvoker(fShutdownHandler, getClientSessionInfo());
        addSessionListener(fShutdownInvoker);
    }

    private void startLab(final int labIndex) {
        // Set up first and torn down only on a lab, in closeIOStopExecutors.
        MatlabOutputWriters.getInstance().setup();
        fMExecutor = new LabMExecutorImpl(fCommGroup);
        fClient = ClientImpl.create(ProcessInstance.getLabInstance(labIndex), fRoleCommGroup);
        fTaskDispatcher = new TaskDispatcherImpl(this, fCommGroup);
        // Lab-only dispatchers are added before start, so none can miss an early message.
        fDispatcher.addDispatcher(fTaskDispatcher);
        fDispatcher.addDispatcher(new ClearNotificationDispatcher());
        fDispatcher.addDispatcher(new LabSpmdExecutor(fCommGroup, this));
        // Every Shutdown message is acknowledged to its sender with its sequence number; an
        // InitiateLabShutdown also arranges a normal shutdown for when that sender's connection is
        // lost.
        fDispatcher.addDispatcher(new Dispatcher<Shutdown>() {
            @Override
            public void dispatch(final Shutdown message, final Instance source) {
                if (message instanceof InitiateLabShutdown) {
                    // The lab goes once the client, having heard from every lab, closes the
                    // connection; losing it then is no error.
                    fErrorHandler.deactivate();
                    fCommGroup.addCommunicationObserver(new CommunicationObserver() {
                        @Override
                        public void communicationLost(final Instance instance, final Throwable cause) {
                            // Only the loss of the connection to the sender of the shutdown
                            // message ends the session; other losses are ignored here.
                            if (instance.equals(source)) {
                                fShutdownHandler.normalShutdown();
                            }
                        }

                        @Override
                        public void communicationEstablished(final Instance instance) {
                        }
                    });
                }
                fCommGroup.returnTo(source, new ShutdownACKFromLab(message.getSequenceNumber()));
            }
        });
        // The Shutdown dispatcher reads fShutdownHandler only when a message arrives, so assigning
        // it here, before start, is in time.
        fShutdownHandler = new LabShutdownHandler();
        start();
    }

    private void start() {
        // The error handler gets the shutdown handler before dispatching begins, so errors from
        // then on can end the session.
        fErrorHandler.activate(fShutdownHandler);
        // Dispatching begins here, on the dispatch thread; awaitStartup waits on the returned
        // Awaitable.
        fStarted = fCommGroup.setDispatcher(fDispatcher, fDispatchExec);
        // Keep-alive starts only once messages can be dispatched.
        fKeepAlive.start();
        fShutdownHandler.sessionStartupComplete();
    }

    private void awaitStartup() throws InterruptedException, SessionStartupFailedException {
        // Waits up to sTIME_FOR_SET_COMM_DISPATCHER_MILLIS; on a timeout the session is forced
        // down before the exception is thrown.
        if (!hasSessionStarted()) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Not every process of the session answered in time.");
            fShutdownHandler.forceShutdown(new UserVisibleMessage(new peermessaging.SessionDestroyed()));
            throw new SessionStartupFailedException();
        }
    }

    // -- SessionService

    @Override
    public ExecutorService getListenerExecutor() {
        return fListenerExec;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return fErrorHandler;
    }

    @Override
    public boolean isSessionRunning() {
        // True until shutdown begins, not until it finishes, so a closing session already reports
        // false.
        return !fShutdownHandler.hasShutdownBegun();
    }

    @Override
    public boolean hasSessionStarted() throws InterruptedException {
        // Each call waits up to the same timeout again and may throw InterruptedException.
        return fStarted.await(SessionConstants.sTIME_FOR_SET_COMM_DISPATCHER_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Override
    public ResourceManager getResourceManager() {
        return fResourceManager;
    }

    @Override
    public Client getClient() {
        // Only a lab has a client; null on the client.
        return fClient;
    }

    @Override
    public Labs getLabs() {
        // Null on a lab.
        return fLabs;
    }

    @Override
    public SessionRoleMapping getRoleMapping() {
        return fRoleMapping;
    }

    @Override
    public RoleCommunicationGroup getRoleCommGroup() {
        return fRoleCommGroup;
    }

    @Override
    public Transfer getTransfer() {
        return fTransfer;
    }

    @Override
    public int getPoolSize() {
        return fPoolSize;
    }

    @Override
    public FileDependenciesAssistant getFileDependenciesAssistant() throws SessionDestroyedException {
        // Refused with SessionDestroyedException once shutdown has begun.
        checkRunning();
        return fFileDependenciesAssistant;
    }

    @Override
    public boolean addSessionListener(final SessionListener listener) {
        // Returns false for a listener already added.
        return fSessionListeners.add(listener);
    }

    @Override
    public boolean removeSessionListener(final SessionListener listener) {
        return fSessionListeners.remove(listener);
    }

    @Override
    public FutureWaiter getFutureWaiter() {
        return fFutureWaiter;
    }

    /**
     * The session is busy while any worker is held, and idle again once all are released.
     */
    @Override
    public SessionWorkerNotifier getSessionWorkerNotifier() {
        // Each call makes a new notifier, but all of them change the same busy count.
        return new SessionWorkerNotifier() {
            @Override
            public void notifyAcquiredWorkers(final int numWorkersReserved) {
                changeBusyWorkers(numWorkersReserved);
            }

            @Override
            public void notifyReleasedWorkers(final int numReleasedWorkers) {
                changeBusyWorkers(-numReleasedWorkers);
            }
        };
    }

    @Override
    public SessionInfo getClientSessionInfo() {
        synchronized (fInfoLock) {
            return fSessionInfo;
        }
    }

    @Override
    public Future<Boolean> shutdown() {
        // The client shuts down through its invoker; a lab runs normalShutdown right here on the
        // calling thread and returns an already finished future, holding false if shutdown had
        // already begun.
        if (fShutdownInvoker != null) {
            return fShutdownInvoker.shutDownNow();
        }
        final FutureTask<Boolean> shutdown = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fShutdownHandler.normalShutdown();
            }
        });
        shutdown.run();
        return shutdown;
    }

    @Override
    public void setShutdownIdleTimeout(final long timeoutInSeconds) {
        // Like the other info changes, ignored unless the session is IDLE or BUSY.
        changeInfo(new InfoChange() {
            @Override
            public SessionInfo apply(final SessionInfo info) {
                return SessionInfo.timeoutChanged(info, timeoutInSeconds);
            }

            @Override
            public void fire(final SessionListener listener, final SessionEvent event) {
                listener.sessionChangedIdleTimeout(event);
            }
        });
    }

    @Override
    public void setRestartOnClusterChange(final boolean autoRestart) {
        changeInfo(new InfoChange() {
            @Override
            public SessionInfo apply(final SessionInfo info) {
                return SessionInfo.restartOnClusterChanged(info, autoRestart);
            }

            @Override
            public void fire(final SessionListener listener, final SessionEvent event) {
                listener.sessionChangedRestartOnClusterChange(event);
            }
        });
    }

    /**
     * An idle session starts its idle time again; a busy one is not timing out anyway.
     */
    @Override
    public void extendShutDownTimeout() {
        // Checked outside the lock; changeInfo checks the state again under it.
        if (getClientSessionInfo().getState() == SessionInfo.SessionState.IDLE) {
            changeInfo(new InfoChange() {
                @Override
                public SessionInfo apply(final SessionInfo info) {
                    return SessionInfo.resetIdleAtTime(info);
                }

                @Override
                public void fire(final SessionListener listener, final SessionEvent event) {
                    listener.sessionChangedIdleTimeout(event);
                }
            });
        }
    }

    // -- LanguageControllerProvider

    @Override
    public Future<ParforController> createParforController() {
        // Built on a controller thread; a SessionDestroyedException or CannotAcquireLabsException
        // surfaces through the returned future.
        return fControllerExec.submit(new Callable<ParforController>() {
            @Override
            public ParforController call() throws SessionDestroyedException, CannotAcquireLabsException {
                return fServicesFactory.getParforControllerFactory().build(Session.this);
            }
        });
    }

    @Override
    public boolean isSpmdSupported() {
        return true;
    }

    @Override
    public RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException {
        checkRunning();
        return fCompositeAssistant;
    }

    @Override
    public Future<SpmdController> createSpmdController() {
        return fControllerExec.submit(new Callable<SpmdController>() {
            @Override
            public SpmdController call() throws SessionDestroyedException, CannotAcquireLabsException {
                return SpmdControllerImpl.create(Session.this, Session.this);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls make one queue and add it as an observer once.
     */
    @Override
    public synchronized TaskQueue getTaskQueue() throws SessionDestroyedException {
        checkRunning();
        if (fTaskQueue == null) {
            fTaskQueue = new TaskQueueImpl(this, fCommGroup);
            fCommGroup.addCommunicationObserver(fTaskQueue);
        }
        return fTaskQueue;
    }

    @Override
    public MapReduceAssistant getMapReduceAssistant() throws SessionDestroyedException {
        checkRunning();
        return fMapReduceAssistant;
    }

    @Override
    public String toString() {
        return "Session{" + (fIsClient ? "client" : "lab") + ", " + fCommGroup + '}';
    }

    // -- Helpers

    private void checkRunning() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
    }

    /**
     * Only IDLE or BUSY sessions count workers. From IDLE with 0 held, acquiring 4 gives 4 and
     * fires sessionBusy; acquiring 2 more fires sessionBusy again with 6; releasing 6 gives 0 and,
     * the state being BUSY, fires sessionIdle. Releasing more than are held stops at 0, and
     * reaching 0 while already IDLE fires nothing.
     */
    private void changeBusyWorkers(final int change) {
        synchronized (fInfoLock) {
            final SessionInfo.SessionState state = fSessionInfo.getState();
            if (state != SessionInfo.SessionState.IDLE && state != SessionInfo.SessionState.BUSY) {
                return;
            }
            fNumWorkersBusy = Math.max(0, fNumWorkersBusy + change);
            if (fNumWorkersBusy > 0) {
                fSessionInfo = SessionInfo.busy(fSessionInfo, fNumWorkersBusy);
                fireListeners(new SessionEvent(fSessionInfo), new InfoChange() {
                    @Override
                    public void fire(final SessionListener listener, final SessionEvent event) {
                        listener.sessionBusy(event);
                    }
                });
            } else if (state == SessionInfo.SessionState.BUSY) {
                fSessionInfo = SessionInfo.idle(fSessionInfo);
                fireListeners(new SessionEvent(fSessionInfo), new InfoChange() {
                    @Override
                    public void fire(final SessionListener listener, final SessionEvent event) {
                        listener.sessionIdle(event);
                    }
                });
            }
        }
    }

    /**
     * Applies the change and queues its listener call with the new info, both under fInfoLock, so
     * changes are reported in the order they were made.
     */
    private void changeInfo(final InfoChange change) {
        synchronized (fInfoLock) {
            final SessionInfo.SessionState state = fSessionInfo.getState();
            if (state != SessionInfo.SessionState.IDLE && state != SessionInfo.SessionState.BUSY) {
                return;
            }
            fSessionInfo = change.apply(fSessionInfo);
            fireListeners(new SessionEvent(fSessionInfo), change);
        }
    }

    /**
     * Listeners are called on the event thread, one after the other.
     */
    private void fireListeners(final SessionEvent event, final InfoChange change) {
        final SessionListener[] listeners;
        // Copied under the set's lock, so a listener added or removed later does not affect this
        // round.
        synchronized (fSessionListeners) {
            listeners = fSessionListeners.toArray(new SessionListener[fSessionListeners.size()]);
        }
        // The calls run later on the event thread, so they never run while the caller holds
        // fInfoLock.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : listeners) {
                    try {
                        change.fire(listener, event);
                    } catch (RuntimeException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "SessionListener threw", e);
                    }
                }
            }
        });
    }

    /**
     * Closes everything the session holds, and tells the listeners how it ended.
     */
    private void closeIOStopExecutors(final SessionShutdownEvent event) {
        // Keep-alive stops first, before the group's streams close.
        fKeepAlive.shutdownNow();
        if (fPathForwarder != null) {
            PathNotificationGateway.removeListener(fPathForwarder);
        }
        if (fTaskQueue != null) {
            fTaskQueue.shutdown();
        }
        if (fTaskDispatcher != null) {
            fTaskDispatcher.shutdown();
        }
        fTransfer.destroy();
        fCommGroup.closeStreams();
        fRegistry.destroy();
        fFutureWaiter.destroy();
        fResourceManager.reset();
        // shutdown, not shutdownNow: tasks already queued on these executors may still finish.
        fDispatchExec.shutdown();
        fControllerExec.shutdown();
        fMExecutor.destroy();
        if (!fIsClient) {
            MatlabOutputWriters.getInstance().teardown();
        }
        final boolean normal = event.getShutdownState() == SessionShutdownEvent.ShutdownState.NORMAL;
        final SessionInfo info;
        synchronized (fInfoLock) {
            final SessionInfo.SessionState state = fSessionInfo.getState();
            // The info becomes closed or errored only if still IDLE or BUSY, so a state already
            // ended is kept; a missing error message gives an empty reason.
            if (state == SessionInfo.SessionState.IDLE || state == SessionInfo.SessionState.BUSY) {
                final HasI18nMatlabIdentifiedMessage error = event.getErrorMsg();
                fSessionInfo = normal ? SessionInfo.close(fSessionInfo)
                    : SessionInfo.closeDueToError(fSessionInfo, error == null ? "" : error.getLocalizedMessage());
            }
            info = fSessionInfo;
        }
        // The cast in fire holds because the event passed here is a SessionEndedEvent.
        fireListeners(new SessionEndedEvent(info, this), new InfoChange() {
            @Override
            public void fire(final SessionListener listener, final SessionEvent ended) {
                if (normal) {
                    listener.sessionClosed((SessionEndedEvent) ended);
                } else {
                    listener.sessionErrored((SessionEndedEvent) ended);
                }
            }
        });
        // The listener executor is shut down last, after everything else is closed.
        fListenerExec.shutdown();
    }

    /**
     * Passes the client's changes of path and folder, and what it clears, on to the labs.
     */
    private final class PathForwarder implements PathNotificationGateway.Listener {
        @Override
        public void addpath(final String[] paths, final String where) {
            sendToLabs(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.ADDPATH, paths, where));
        }

        @Override
        public void rmpath(final String[] paths) {
            sendToLabs(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.RMPATH, paths));
        }

        @Override
        public void cd(final String path) {
            sendToLabs(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.CD, path));
        }

        @Override
        public void clear(final String[] names) {
            sendToLabs(new ClearNotificationCommand(names));
        }

        private void sendToLabs(final Message message) {
            // Each path event becomes one message sent through the role group to every lab
            // instance fLabs lists.
            fRoleCommGroup.sendTo(fLabs.getLabInstances(), message);
        }
    }

    /**
     * A change of the session info and the listener call that reports it.
     */
    private abstract static class InfoChange {
        /**
         * By default the info is left as it is; changeBusyWorkers uses only the fire half.
         */
        SessionInfo apply(final SessionInfo info) {
            return info;
        }

        abstract void fire(SessionListener listener, SessionEvent event);
    }

    /**
     * Ends a lab's session once: normally when the client says so, with an error when the lab
     * loses the client.
     */
    private final class LabShutdownHandler implements ShutdownHandler {
        /**
         * getAndSet lets only the first of normalShutdown and forceShutdown proceed; any later
         * call does nothing.
         */
        private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);

        @Override
        public boolean normalShutdown() {
            if (fHasShutdown.getAndSet(true)) {
                return false;
            }
            // Deactivated before the streams close, so the resulting loss of the client is not
            // reported as an error.
            fErrorHandler.deactivate();
            closeIOStopExecutors(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
            return true;
        }

        @Override
        public void forceShutdown(final HasI18nMatlabIdentifiedMessage errorMsg) {
            if (fHasShutdown.getAndSet(true)) {
                return;
            }
            fErrorHandler.deactivate();
            closeIOStopExecutors(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, errorMsg));
        }

        @Override
        public boolean hasShutdownBegun() {
            return fHasShutdown.get();
        }

        /**
         * A lab has nothing to do when startup completes.
         */
        @Override
        public void sessionStartupComplete() {
        }
    }
}
