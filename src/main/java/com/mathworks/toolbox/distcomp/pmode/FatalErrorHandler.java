/*
 * Turns each read, write, executor, communication or lost-connection report into an error object
 * with the inherited build methods and passes it straight to maybeShutDown. The shutdown flag and
 * the optional role mapping are handed to AbstractErrorHandler. A newly established connection is
 * ignored.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import org.jetbrains.annotations.Nullable;

public class FatalErrorHandler extends AbstractErrorHandler {
    public FatalErrorHandler(boolean shutDownOnError) {
        // Delegates with a null role mapping, which the two-argument constructor accepts as
        // Nullable.
        this(shutDownOnError, (SessionRoleMapping)null);
    }

    public FatalErrorHandler(boolean shutDownOnError, @Nullable SessionRoleMapping mapping) {
        super(shutDownOnError, mapping);
    }

    @Override
    public void readError(Instance instance, Throwable error) {
        this.maybeShutDown(this.buildReadError(instance, error));
    }

    @Override
    public void writeError(Instance instance, Throwable error) {
        this.maybeShutDown(this.buildWriteError(instance, error));
    }

    @Override
    public void lostCommunication(Instance instance, Throwable error) {
        this.maybeShutDown(this.buildLostCommunicationError(instance, error));
    }

    @Override
    public void executorError(Throwable error) {
        this.maybeShutDown(this.buildExecutorError(error));
    }

    @Override
    public void communicationError(Error error) {
        this.maybeShutDown(this.buildCommunicationError(error));
    }

    /**
     * A new connection needs no handling here, so this callback does nothing.
     */
    @Override
    public void communicationEstablished(Instance instance) {
    }

    @Override
    public void communicationLost(Instance instance, Throwable error) {
        // Builds the same error as lostCommunication, so both callbacks lead to the same handling.
        this.maybeShutDown(this.buildLostCommunicationError(instance, error));
    }
}
