/*
 * Base for session error handlers. Subclasses build a FatalError with the build methods and pass
 * it to maybeShutDown, which always logs it. When shutdown on error was requested and a handler is
 * active, maybeShutDown also forces the shutdown on a new daemon thread. The handler is set by
 * activate, cleared by deactivate, and volatile, so a reporting thread reads the latest one.
 * Instances in messages are named by their pool role when the mapping knows them, and otherwise by
 * their own string form.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * Builds the errors that the session reports, naming an instance by its role where the role is
 * known, and ends the session through the shutdown handler it was activated with. The shutdown
 * runs on a thread of its own, since the error is often reported by a thread that the shutdown
 * waits for.
 */
public abstract class AbstractErrorHandler implements SessionErrorHandler {
    private final boolean fShutDownOnError;
    private final SessionRoleMapping fRoleMapping;
    /**
     * Null until activate and again after deactivate.
     */
    private volatile ShutdownHandler fShutdownHandler;

    protected AbstractErrorHandler(final boolean shutDownOnError, final SessionRoleMapping roleMapping) {
        fShutDownOnError = shutDownOnError;
        fRoleMapping = roleMapping;
    }

    @Override
    public void activate(final ShutdownHandler local) {
        fShutdownHandler = local;
    }

    @Override
    public void deactivate() {
        fShutdownHandler = null;
    }

    /**
     * Forces the shutdown if the handler is active and errors are to end the session; otherwise
     * the error is only logged.
     */
    protected void maybeShutDown(final FatalError error) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Session error: " + error.getMessage(), error.getCause());
        // Read once into a local, so the null check and the shutdown use the same handler even if
        // deactivate runs in between.
        final ShutdownHandler shutdownHandler = fShutdownHandler;
        if (shutdownHandler == null || !fShutDownOnError) {
            return;
        }
        final Thread shutdown = new Thread(new Runnable() {
            @Override
            public void run() {
                shutdownHandler.forceShutdown(error);
            }
        }, "Session error shutdown");
        // Daemon, so this thread alone does not keep the JVM running.
        shutdown.setDaemon(true);
        shutdown.start();
    }

    protected FatalError buildReadError(final Instance instance, final Throwable error) {
        // String.valueOf gives "null" for a null error instead of throwing.
        return new FatalError(new peermessaging.ReadFailed(describe(instance), String.valueOf(error)), error);
    }

    protected FatalError buildWriteError(final Instance instance, final Throwable error) {
        return new FatalError(new peermessaging.WriteFailed(describe(instance), String.valueOf(error)), error);
    }

    protected FatalError buildLostCommunicationError(final Instance instance, final Throwable error) {
        return new FatalError(new peermessaging.LostCommunication(describe(instance), String.valueOf(error)), error);
    }

    protected FatalError buildExecutorError(final Throwable error) {
        return new FatalError(new peermessaging.ExecutorFailed(String.valueOf(error)), error);
    }

    protected FatalError buildCommunicationError(final Error error) {
        return new FatalError(new peermessaging.CommunicationFailed(String.valueOf(error)), error);
    }

    private String describe(final Instance instance) {
        // With no mapping, every instance is named by String.valueOf, which also covers a null
        // instance.
        if (fRoleMapping != null) {
            try {
                return fRoleMapping.instanceToRole(instance).toString();
            } catch (NoSuchDestinationException e) {
                // Not a member of the pool: named by the instance itself.
            }
        }
        return String.valueOf(instance);
    }
}
