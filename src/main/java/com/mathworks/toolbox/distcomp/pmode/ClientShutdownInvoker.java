/*
 * Schedules client pool shutdown on a single daemon thread. An idle-timeout task is armed when the
 * session goes idle or its timeout changes, and cancelled when the session becomes busy.
 * shutDownNow replaces any pending task with an immediate one. Both tasks print a localized
 * message and return the handler's normalShutdown result. All scheduling holds fShutdownLock and
 * stops for good once shutDownNow has run; session close or error cancels the pending task and
 * shuts the executor down.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handle idle shutdown.
 * Handle shutdown on request through shutDownNow.
 */
class ClientShutdownInvoker implements SessionListener {

    private final ScheduledExecutorService fClientShutdownScheduledExecutorService;
    private final Callable<Boolean> fClientShutDownTask;
    private final Callable<Boolean> fClientTimeoutShutDownTask;

    private final Lock fShutdownLock = new ReentrantLock();
    /**
     * Future of the pending shutdown task. Null when none is scheduled or after a cancellation.
     */
    private Future<Boolean> fClientShutdownFuture = null;
    /**
     * Once true, scheduleShutDown and cancelScheduledShutDown return at once, so later session
     * events cannot cancel or replace the immediate shutdown.
     */
    private boolean fHasShutDownNowCalled;

    private ClientShutdownInvoker(final ShutdownHandler shutdownHandler,
                                  final SessionInfo sessionInfo) {

        fClientShutDownTask = new Callable<Boolean>() {
            public Boolean call() {
                final String shutDownMsg = getLocalizedShutDownMessageString(sessionInfo);
                System.out.println(shutDownMsg);
                return shutdownHandler.normalShutdown();
            }
        };
        fClientTimeoutShutDownTask = new Callable<Boolean>() {
            public Boolean call() {
                final UserVisibleMessage timeoutMessage = 
                    new UserVisibleMessage(new pool.PoolTimeout());
                final String shutDownMsg = getLocalizedShutDownMessageString(sessionInfo);
                System.out.println(timeoutMessage.getLocalizedMessage() + 
                                   "\n" + shutDownMsg);
                return shutdownHandler.normalShutdown();
            }
        };

        // create executors
        fClientShutdownScheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor(
                      NamedThreadFactory.createDaemonThreadFactory(
                      getClass().getSimpleName() + " fClientShutdownScheduledExecutorService-",
                      com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER));

        fHasShutDownNowCalled = false;
    }

    public static ClientShutdownInvoker buildClientShutdownInvoker(final ShutdownHandler shutdownHandler,
                                                                   final SessionInfo clientSessionInfo) {
        final ClientShutdownInvoker clientShutdownInvoker = new ClientShutdownInvoker(
            shutdownHandler, clientSessionInfo);

        // Arms the idle timer at construction, so a session that never reports busy still times
        // out.
        clientShutdownInvoker.scheduleShutDown(clientSessionInfo.getIdleShutdownTimeout(),
                                               clientShutdownInvoker.fClientTimeoutShutDownTask);
        return clientShutdownInvoker;
    }




    /////////////////////////
    /// Shutdown handling ///
    /////////////////////////

    Future<Boolean> shutDownNow() {
        // If a session end already shut the executor down, nothing is scheduled and null is
        // returned, now and on every later call.
        fShutdownLock.lock();
        try {
            if (fHasShutDownNowCalled) {
                return fClientShutdownFuture;
            } else {
                // Schedule the shut down to happen now.
                scheduleShutDown(0, fClientShutDownTask);
                fHasShutDownNowCalled = true;
                return fClientShutdownFuture;
            }
        } finally {
            fShutdownLock.unlock();
        }
    }


    private String getLocalizedShutDownMessageString(final SessionInfo sessionInfo) {
        final String configName = sessionInfo.getProfileName();
        
        // An empty profile name selects the message that names no profile.
        if (configName.isEmpty()) {
            return new UserVisibleMessage(new pool.PoolShutDownNoProfile())
                .getLocalizedMessage();
        } else {
            return new UserVisibleMessage(new pool.PoolShutDownWithProfile(configName))
                .getLocalizedMessage();
        }               
        
    }




    ///////////////////////////////////////
    /// Methods for managing the future ///
    ///////////////////////////////////////

    private void scheduleShutDown(final long delay, final Callable<Boolean> task) {
        // The lock is re-entrant, so the nested cancelScheduledShutDown call can take it again.
        fShutdownLock.lock();
        try {
            if (fHasShutDownNowCalled) {
                return;
            }
            // Interrupt a pre-existing scheduled shut down.
            cancelScheduledShutDown();
            // A delay of Integer.MAX_VALUE seconds or more means no timeout: the old task is
            // cancelled and nothing is scheduled. Example: 600 schedules shutdown in ten minutes.
            // Checking isShutdown first avoids scheduling on an executor that has been shut down.
            if (!fClientShutdownScheduledExecutorService.isShutdown() &&
                delay < Integer.MAX_VALUE) {
                // Schedule new shutdown
                fClientShutdownFuture = fClientShutdownScheduledExecutorService.schedule(task, delay, TimeUnit.SECONDS);
            }
        } finally {
            fShutdownLock.unlock();
        }
    }

    private void cancelScheduledShutDown() {
        fShutdownLock.lock();
        try {
            if (fHasShutDownNowCalled) {
                return;
            }
            // Interrupt a pre-existing scheduled shut down.
            if (fClientShutdownFuture != null) {
                // cancel(true) also interrupts the executor thread if the shutdown task has
                // already started running.
                fClientShutdownFuture.cancel(true);
            }
            fClientShutdownFuture = null;
        } finally {
            fShutdownLock.unlock();
        }
    }




    ////////////////////////////////////////
    ////////// SessionListener /////////////
    ////////////////////////////////////////

    public void sessionClosed(SessionEndedEvent event) {
        // Remove listener, cancel scheduled task and shut down service
        event.getSessionService().removeSessionListener(this);
        // As in sessionErrored, a pending timeout task is cancelled here. Under its default
        // policy, a scheduled executor still runs delayed tasks after shutdown().
        cancelScheduledShutDown();
        fClientShutdownScheduledExecutorService.shutdown();
    }

    public void sessionErrored(SessionEndedEvent event) {
        // Remove listener, cancel scheduled task and shut down service
        event.getSessionService().removeSessionListener(this);
        cancelScheduledShutDown();
        fClientShutdownScheduledExecutorService.shutdown();
    }

    public void sessionChangedSize(SessionEvent event) {}

    public void sessionChangedRestartOnClusterChange(SessionEvent event) {}

    public void sessionChangedIdleTimeout(SessionEvent event) {
        // Shut down due to timeout is the only scheduled task
        scheduleShutDown(event.getSessionInfo().getIdleShutdownTimeout(),
                         fClientTimeoutShutDownTask);
    }

    /**
     * Becoming busy only cancels; sessionIdle arms the timer again.
     */
    public void sessionBusy(SessionEvent event) {
        // Cancel any scheduled shut down
        cancelScheduledShutDown();
    }

    public void sessionIdle(SessionEvent event) {
        // Schedule shut down due to timeout
        scheduleShutDown(event.getSessionInfo().getIdleShutdownTimeout(),
                         fClientTimeoutShutDownTask);
    }
}
