/*
 * Keeps the latest SessionInfo reported for the client session so that callers can read it at any
 * time. The shared instance, built lazily by getInstance, registers with SessionFactory for
 * session creation. On sessionCreated it caches the event's info and subscribes itself to that
 * session's service, and every later session event overwrites the cached value. On close or error
 * the info is cached one last time and the listener is removed, so the final state stays readable.
 * A lock guards the single cached field, which is shared between the event threads and the
 * readers.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

/**
 * Listens to and caches SessionInfo associated with a client session.
 */
public final class ClientSessionInfoProvider implements SessionCreationListener,
                                                        SessionListener,
                                                        SessionInfoProvider {
    
    /**
     * Holds the shared provider, which is assigned only inside the synchronized getInstance.
     */
    private static SessionInfoProvider sInstance = null;
    
    private SessionInfo fClientSessionInfo;

    private final ReentrantLock fLock = new ReentrantLock();

    private ClientSessionInfoProvider() {
        // No client session info is known yet.
        this.fClientSessionInfo = SessionInfo.NULL_SESSION_INFO;
    }

    public void sessionCreated(SessionCreatedEvent event) {
        // Determine the session info for the current client session.
        cacheSessionInfo(event);
        // Add this class as a listener for the new client session.
        event.getSessionService().addSessionListener(this);
    }

    public void sessionStarting(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionFailedToStart(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionAboutToStart(SessionEvent event) {
        cacheSessionInfo(event);
    }
    
    /**
     * Cache before removing the listener so that the ended state stays readable after this
     * provider stops hearing from the session.
     */
    public void sessionClosed(SessionEndedEvent event) {
        cacheSessionInfo(event);
        event.getSessionService().removeSessionListener(this);
    }

    public void sessionErrored(SessionEndedEvent event) {
        cacheSessionInfo(event);
        event.getSessionService().removeSessionListener(this);
    }
    
    public void sessionChangedSize(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionChangedIdleTimeout(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionChangedRestartOnClusterChange(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionBusy(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionIdle(SessionEvent event) {
        cacheSessionInfo(event);
    }

    public SessionInfo getSessionInfo() {
        fLock.lock();
        try {
            return fClientSessionInfo;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Replaces rather than merges: the info carried by the latest event from any handler becomes
     * what getSessionInfo returns.
     */
    private void cacheSessionInfo(SessionEvent event) {
        fLock.lock();
        try {
            fClientSessionInfo = event.getSessionInfo();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Synchronized so that two first callers cannot each build an instance and register twice with
     * SessionFactory.
     */
    public static synchronized SessionInfoProvider getInstance() {
        if (sInstance == null) {
            // A single shared instance registers itself once as a
            // session creation listener.
            sInstance = new ClientSessionInfoProvider();
            SessionFactory.addSessionCreationListener((SessionCreationListener) sInstance);
        }
        return sInstance;
    }
}
