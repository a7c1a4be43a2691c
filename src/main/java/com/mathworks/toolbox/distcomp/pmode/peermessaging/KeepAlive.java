/*
 * Keeps watched connections busy. start schedules a task on a single daemon thread; after a first
 * wait of INTERVAL_SECONDS, and then every INTERVAL_SECONDS, it sends a fresh KeepAliveMessage
 * through the output group to each instance in turn. The receiving side plugs in getDispatcher,
 * which only logs. shutdownNow stops the schedule and interrupts a round in progress.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ControlMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends a small message to the watched instances at a fixed interval, so that connections which
 * carry no work for a long time are not dropped as idle on the way. A connection that has died
 * fails the send, and the group reports the loss.
 */
public final class KeepAlive {
    /** Seconds between two messages. */
    private static final long INTERVAL_SECONDS = 60;

    private final OutputGroup fOutputGroup;
    private final List<Instance> fInstances;
    private final ScheduledExecutorService fExecutor = Executors.newSingleThreadScheduledExecutor(
        NamedThreadFactory.createDaemonThreadFactory("KeepAlive-", PackageInfo.LOGGER));

    public KeepAlive(final OutputGroup outputGroup, final List<Instance> instances) {
        fOutputGroup = outputGroup;
        // Copied, so later changes to the caller's list do not change which instances are watched.
        fInstances = new ArrayList<>(instances);
    }

    public void start() {
        // Fixed delay counts from the end of one round of sends, so a slow round pushes the next
        // one back instead of letting rounds pile up.
        fExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (Instance instance : fInstances) {
                    try {
                        fOutputGroup.sendTo(instance, new KeepAliveMessage());
                    } catch (NoSuchDestinationException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Keep-alive not sent to " + instance, e);
                    }
                }
            }
        }, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public void shutdownNow() {
        // Once the executor is shut down, a later call to start would be rejected by it.
        fExecutor.shutdownNow();
    }

    /**
     * Takes the other side's keep-alive messages; they need no answer.
     */
    public Dispatcher<KeepAliveMessage> getDispatcher() {
        return new KeepAliveDispatcher();
    }

    private static final class KeepAliveDispatcher implements Dispatcher<KeepAliveMessage> {
        @Override
        public void dispatch(final KeepAliveMessage message, final Instance instance) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Keep-alive from " + instance);
        }
    }

    static final class KeepAliveMessage implements ControlMessage {
        private static final long serialVersionUID = 1L;
    }
}
