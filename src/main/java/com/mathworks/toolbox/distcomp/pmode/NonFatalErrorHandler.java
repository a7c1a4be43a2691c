package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <code>NonFatalErrorHandler</code> has more lenient
 * rules for when to shutdown: it remains on-line until
 * the number of connected workers drops to
 * {@link #SHUTDOWN_SIZE_THRESHOLD} or below, or until one
 * of the instances to be treated as fatal fails.
 */
public final class NonFatalErrorHandler extends AbstractErrorHandler {
    /** Losing a worker triggers a shutdown once the number of
     * connected workers is at or below this value. Zero means
     * that we only shut down once all of the workers are lost. */
    private static final int SHUTDOWN_SIZE_THRESHOLD = 0;
    
    /**
     * Each add and remove is synchronized. Starts with the watched workers and grows through
     * communicationEstablished.
     */
    private final Set<Instance> fConnectedInstances = Collections.
        synchronizedSet(new HashSet<Instance>());
    /**
     * An immutable copy, so later changes to the caller's list have no effect.
     */
    private final Set<Instance> fTreatAsFatalInstances;

    public NonFatalErrorHandler(final boolean noIsNotFatal,
                                final SessionRoleMapping roleMapping,
                                final List<Instance> workersToWatch,
                                final List<Instance> treatAsFatalInstances) {
        super(noIsNotFatal, roleMapping);
        fConnectedInstances.addAll(workersToWatch);
        fTreatAsFatalInstances = Collections.
            unmodifiableSet(new HashSet<Instance>(treatAsFatalInstances));
    }

    /**
     * Compute whether to shutdown based on both
     * the connected size of our workers and whether or not
     * the failed instance is one to be treated as fatal.
     * Otherwise the error is only logged.
     */
    private void shutDownIfWorkersLost(final Instance faultSourceInstance,
                                       final FatalError error) {
        // If we remove a worker and we've dropped below
        // the threshold then we have to shutdown, or if one
        // of our "treat as fatal instances" has failed then
        // shutdown too.
        final boolean shutItDown = (fConnectedInstances.remove(faultSourceInstance) &&
                                    fConnectedInstances.size() <= SHUTDOWN_SIZE_THRESHOLD) ||
            fTreatAsFatalInstances.contains(faultSourceInstance);

        PackageInfo.LOGGER.log(DistcompLevel.THREE,  "NonFatalErrorHandler: got error with ID " +
                               error.getMessageID() + " from " +
                               faultSourceInstance);          
        
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "NonFatalErrorHandler: " +
                               "will invoke shutdown? " + shutItDown);
        
        // Only the first error from a counted instance lowers the count, because remove returns
        // false once it is gone. A repeat error shuts down only for a treat-as-fatal instance.
        // With threshold 0 and three watched workers, losing the third triggers shutdown.
        if (shutItDown) {
            maybeShutDown(error);

        } else {
            // All we do is log the error.
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "A worker was lost: " + error.getLocalizedMessage());
        }
    }
    
    @Override
    public void readError(final Instance faultSourceInstance,
                          final Throwable faultTrace) {
        shutDownIfWorkersLost(faultSourceInstance,
                              buildReadError(faultSourceInstance, faultTrace));
    }

    @Override
    public void writeError(final Instance faultSourceInstance,
                           final Throwable faultTrace) {
        shutDownIfWorkersLost(faultSourceInstance,
                              buildWriteError(faultSourceInstance, faultTrace));
    }

    /**
     * Delegates so that both lost-communication paths apply the same rule.
     */
    @Override
    public void lostCommunication(final Instance faultSourceInstance,
                                  final Throwable faultTrace) {
        communicationLost(faultSourceInstance, faultTrace);
    }
    
    @Override
    public void executorError(final Throwable error) {
        // Executor and communication errors bypass the worker count and always go to
        // maybeShutDown.
        maybeShutDown(buildExecutorError(error));
    }
    
    @Override
    public void communicationError(final Error error) {
        maybeShutDown(buildExecutorError(error));
    }
    
    @Override
    public void communicationLost(final Instance faultSourceInstance,
                                  final Throwable faultTrace) {
        shutDownIfWorkersLost(faultSourceInstance,
                              buildLostCommunicationError(faultSourceInstance, faultTrace));
    }

    /**
     * A reconnected instance counts again. Instances outside workersToWatch are also added here.
     */
    @Override
    public void communicationEstablished(final Instance toInstance) {
        // We now have connected to an instance, so add it to the connected instances
        fConnectedInstances.add(toInstance);
    }
}
