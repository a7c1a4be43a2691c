package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static-only: creates sessions and keeps the global listener registry.
 */
public class SessionFactory {
    
    private SessionFactory() {}
    
    /**
     * Create a client session provided with a list of lab connections and the main task of this process.
     *
     * @param sessionServicesFactory A collection of different helper classes necessary for the
     * {@link SessionService} to do its work.
     * @param labConnections List of available lab connections.
     * @param taskID Main task running on the client.
     * @param useMWMPIForPMode Passed on to the created session.
     * @param sessionInfo Details about the status of the session.
     */
    public static SessionService createClientSession(
            final SessionServicesFactory sessionServicesFactory,
            final List<Connection> labConnections,
            final Instance taskID,
            final boolean useMWMPIForPMode,
            final SessionInfo sessionInfo)
                throws InterruptedException, SessionStartupFailedException {
        // These checks run only when assertions are enabled.
        assert labConnections != null
                : "Array of Connection to labs should not be null.";
        assert !labConnections.isEmpty()
                : "Array of Connection to labs should not empty.";
        
        for (final Connection labConnection : labConnections) {
            assert labConnection != null
                    : "Received a null Connection to one of the labs";
        }
        
        final SessionInfo sessionInfoToUse;
        // The null session info passes through unchanged; any other info is marked started with
        // the number of lab connections.
        if (!sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            sessionInfoToUse = SessionInfo.started(sessionInfo, labConnections.size());
        } else {
            sessionInfoToUse = sessionInfo;
        }
        final Session clientService
                = Session.create(
                        sessionServicesFactory,
                        labConnections,
                        taskID,
                        useMWMPIForPMode,
                        sessionInfoToUse);
        
        // Fire a session created event unless the session info is the null one.
        if (!sessionInfoToUse.equals(SessionInfo.NULL_SESSION_INFO)) {
            // Listeners receive the session's own client info, not sessionInfoToUse.
            notifySessionCreated(clientService, clientService.getClientSessionInfo());
        }
        return clientService;
    }
    
    /**
     * Create a session provided with a list of Labs represented by the List of Connections {@code labConnections} and the
     * lab index of this lab.
     *
     * @param sessionServicesFactory A collection of different helper classes necessary for the
     * {@link SessionService} to do its work.
     * @param labConnections Lab connections.
     * @param taskID Lab index of this lab.
     * @param clientID The client instance.
     */
    public static SessionService createLabSession(
            final SessionServicesFactory sessionServicesFactory,
            final List<Connection> labConnections,
            final int taskID,
            final Instance clientID)
                throws InterruptedException, SessionStartupFailedException {
        assert labConnections != null && !labConnections.isEmpty()
                : "Lab connections to other processes should not be empty.";
        // Lab indices start at 1.
        assert taskID > 0
                : "Labindex should be > 0.";
        
        return Session.create(sessionServicesFactory, labConnections, taskID, clientID);
    }
    
    /**
     * Adding a listener that is already registered returns false, and it is still notified only
     * once.
     */
    private static final Set<SessionCreationListener> SESSION_CREATION_LISTENER_SET
                = Collections.synchronizedSet(new HashSet<SessionCreationListener>());
    
    public static boolean addSessionCreationListener(final SessionCreationListener listener) {
        return SESSION_CREATION_LISTENER_SET.add(listener);
    }
    
    public static boolean removeSessionCreationListener(final SessionCreationListener listener) {
        return SESSION_CREATION_LISTENER_SET.remove(listener);
    }
    
    /**
     * Names which callback to invoke, so that copying the listeners and ignoring exceptions are
     * handled once in fireListeners.
     */
    private interface Fireable {
        public void fire(final SessionCreationListener listener);
    }
    
    private static void notifySessionCreated(final SessionService service, final SessionInfo info) {
        final SessionCreatedEvent theEvent = new SessionCreatedEvent(info, service);
        fireListeners(new Fireable() {
            public void fire(final SessionCreationListener listener) {
                listener.sessionCreated(theEvent);
            }
        });
    }
    
    private static void fireListeners(final Fireable fireable) {
        final SessionCreationListener[] listeners;
        // size() and toArray() run under one lock, and the copy lets listeners add or remove
        // themselves while being notified.
        synchronized (SESSION_CREATION_LISTENER_SET) {
            listeners = SESSION_CREATION_LISTENER_SET.toArray(new SessionCreationListener[SESSION_CREATION_LISTENER_SET.size()]);
        }
        for (final SessionCreationListener listener : listeners) {
            // A failing listener does not stop the others from being notified.
            try {
                fireable.fire(listener);
            } catch (final Throwable t) {
                // Exceptions from listeners are ignored.
            }
        }
    }
    
    /**
     * Returns the updated info; callers must use it, since oldInfo is not changed here.
     */
    public static SessionInfo notifySessionStarting(final SessionInfo oldInfo,
                                                    final String workerConfig,
                                                    final String job,
                                                    final long expectedSize,
                                                    final boolean usePmode,
                                                    final boolean redirectOutput) {
        // Call to update session info with extra info
        final SessionInfo newInfo
                = SessionInfo.starting(oldInfo, workerConfig, job, expectedSize, usePmode, redirectOutput);
        final SessionEvent theEvent = new SessionEvent(newInfo);
        fireListeners(new Fireable() {
            public void fire(final SessionCreationListener listener) {
                listener.sessionStarting(theEvent);
            }
        });
        return newInfo;
    }
    
    public static SessionInfo notifySessionAboutToStart(final SessionInfo oldInfo,
                                                        final String schedulerID,
                                                        final String jobTypeName) {
        // Call to update session info with extra info
        final SessionInfo newInfo
                = SessionInfo.aboutToStart(oldInfo, schedulerID, jobTypeName);
        final SessionEvent theEvent = new SessionEvent(newInfo);
        fireListeners(new Fireable() {
            public void fire(final SessionCreationListener listener) {
                listener.sessionAboutToStart(theEvent);
            }
        });
        return newInfo;
    }

    public static SessionInfo notifySessionFailedToStart(final SessionInfo oldInfo,
                                                         final String failureMessage) {
        // Call to update session info with extra info
        final SessionInfo newInfo
                = SessionInfo.failedToStart(oldInfo, failureMessage);
        final SessionEvent theEvent = new SessionEvent(newInfo);
        fireListeners(new Fireable() {
            public void fire(final SessionCreationListener listener) {
                listener.sessionFailedToStart(theEvent);
            }
        });
        return newInfo;
    }

    /**
     * Only a session still STARTING, or the null session, is reported as failed to start; in every
     * other state nothing fires.
     */
    public static void notifySessionAbortedByUser(final SessionInfo sessionInfo,
                                                  final String message) {
        // Only a session that is still starting (or the null session) is reported as failed to start.
        if (sessionInfo.getState().equals(SessionInfo.SessionState.STARTING)
                || sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            notifySessionFailedToStart(sessionInfo, message);
        }
    }
}
