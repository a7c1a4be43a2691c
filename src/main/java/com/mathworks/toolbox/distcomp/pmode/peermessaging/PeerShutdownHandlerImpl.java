/*
 * Makes a peer session end exactly once, whichever path asks first. normalShutdown and
 * forceShutdown both claim the single AtomicBoolean, deactivate the error handler, and then close
 * the session connections with a NORMAL or an ERROR event. A second call of either kind does
 * nothing. Failures while closing are logged and never thrown to the caller.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ends a peer session once: the error handler stops reporting, and the session's connections
 * are closed with an event that says whether the end was normal.
 */
final class PeerShutdownHandlerImpl implements ShutdownHandler {
    private final ErrorHandler fErrorHandler;
    private final ClosableSessionConnections fSessionConnections;
    private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);

    PeerShutdownHandlerImpl(final ErrorHandler errorHandler, final ClosableSessionConnections sessionConnections) {
        fErrorHandler = errorHandler;
        fSessionConnections = sessionConnections;
    }

    @Override
    public boolean normalShutdown() {
        // getAndSet claims the shutdown atomically, so concurrent normal and forced shutdowns
        // cannot both proceed; false tells the caller that another shutdown got there first.
        if (fHasShutdown.getAndSet(true)) {
            return false;
        }
        // Deactivated before closing, so errors raised while the connections are torn down do not
        // reach the error handler.
        fErrorHandler.deactivate();
        shutdown(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
        return true;
    }

    @Override
    public void forceShutdown(final HasI18nMatlabIdentifiedMessage errorMsg) {
        if (fHasShutdown.getAndSet(true)) {
            return;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Peer session ends with an error: "
                               + (errorMsg == null ? null : errorMsg.getMessage()));
        fErrorHandler.deactivate();
        shutdown(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, errorMsg));
    }

    @Override
    public boolean hasShutdownBegun() {
        return fHasShutdown.get();
    }

    @Override
    public void sessionStartupComplete() {
    }

    private void shutdown(final SessionShutdownEvent event) {
        try {
            fSessionConnections.run(event);
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to close the peer session", e);
        }
    }
}
