/*
 * Decides on each run whether to send a busy or an idle notification through a NotificationSender
 * and limits how often either is sent, using the TimeProvider clock. run sends busy when the
 * JobCounter reports queued or running jobs, or when notifyBusy has left a pending request, and
 * sends idle otherwise. notifyBusy sets that request and then calls run on the caller's own
 * thread. sendBusy and sendIdle share fLastUpdateTime and fWasLastUpdateIdle. They decide under
 * fLock and call the sender only after releasing it.
 */
package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Implementation of ActivityNotifier for the MJS cluster type.
 *
 * Notifications are rate limited so that no more than one busy or idle update is sent per minimum
 * update interval, unless a busy update follows an idle one.
 */
public class MJSActivityNotifier implements ActivityNotifier {
    private final JobCounter fJobCounter;
    private final NotificationSender fNotificationSender;
    private final TimeProvider fTimeProvider;
    private final long fMinimumUpdateInterval;
    /**
     * Set by notifyBusy and cleared by run through getAndSet, so each request leads to at most one
     * busy attempt.
     */
    private final AtomicBoolean fNotifiedBusy = new AtomicBoolean(false);
    private final Lock fLock = new ReentrantLock();
    /**
     * Guarded by fLock, as is fWasLastUpdateIdle below.
     */
    private long fLastUpdateTime;
    /**
     * Starts true so the first busy notification is sent without waiting out an interval.
     */
    private boolean fWasLastUpdateIdle = true;

    public MJSActivityNotifier(JobCounter jobCounter, NotificationSender notificationSender,
                                long updateIntervalMilliseconds) {
        this(jobCounter, notificationSender, updateIntervalMilliseconds, new SystemTimeProvider());
    }

    public MJSActivityNotifier(JobCounter jobCounter, NotificationSender notificationSender,
                                long updateIntervalMilliseconds, TimeProvider timeProvider) {
        fJobCounter = jobCounter;
        fNotificationSender = notificationSender;
        fTimeProvider = timeProvider;
        // Because the clock is read here, no idle notification is sent until one full interval has
        // passed after construction.
        fLastUpdateTime = fTimeProvider.currentTimeMillis();
        fMinimumUpdateInterval = updateIntervalMilliseconds;
    }

    /**
     * Decide whether a busy or idle update should be sent out and if so, send it.
     */
    @Override
    public void run() {
        try {
            // The flag is cleared before the job check. A notifyBusy that arrives after this line
            // sets it again and runs its own pass.
            boolean requestedNotifyBusy = fNotifiedBusy.getAndSet(false);

            // Queued or running jobs take precedence over the flag, so the request is consumed
            // even when busy is sent for this reason.
            boolean queuedOrRunningJobsPresent = fJobCounter.queuedOrRunningJobsPresent();
            if (queuedOrRunningJobsPresent) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: queued or running jobs found.");
                sendBusy();
            } else if (requestedNotifyBusy) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: directly informed of busy status.");
                sendBusy();
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Sending idle notification.");
                sendIdle();
            }
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(Level.INFO, "MJSActivityNotifier interrupted.", e);
            // Restores the interrupt status, which the catch cleared, so the caller's thread can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void notifyBusy() {
        fNotifiedBusy.set(true);
        run();
    }

    private void sendBusy() throws InterruptedException {
        boolean shouldSend = false;

        fLock.lock();
        try {
            // Busy is sent when more than the interval has strictly elapsed, or when the last
            // update was idle. For example, with an interval of 60000 and a last busy at 1000,
            // nothing is sent at 61000 and busy is sent at 61001.
            if (fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval || fWasLastUpdateIdle) {
                shouldSend = true;
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = false;
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Not sending busy update, already sent one within the last interval");
            }
        } finally {
            fLock.unlock();
        }

        // The decision is already recorded, so a concurrent caller within the interval will not
        // send a second time while this send is in progress.
        if (shouldSend) {
            try {
                fNotificationSender.sendBusyNotification();
            } catch (NotificationFailedException e) {
                fLock.lock();
                try {
                    // Marking the last update as idle lets the next busy attempt retry at once.
                    // fLastUpdateTime keeps its new value, so idle stays held back for an
                    // interval.
                    fWasLastUpdateIdle = true;
                } finally {
                    fLock.unlock();
                }
            }
        }
    }

    private void sendIdle() throws InterruptedException {
        boolean shouldSend = false;

        fLock.lock();
        try {
            // Idle has no exception for a preceding busy. Only elapsed time allows it.
            if (fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval) {
                shouldSend = true;
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = true;
            }
        } finally {
            fLock.unlock();
        }

        // A failed idle send leaves fWasLastUpdateIdle true, so a following busy is still sent
        // immediately.
        if (shouldSend) {
            try {
                fNotificationSender.sendIdleNotification();
            } catch (NotificationFailedException e) {
                //Do nothing if we fail to send an idle notification
            }
        }
    }
}
