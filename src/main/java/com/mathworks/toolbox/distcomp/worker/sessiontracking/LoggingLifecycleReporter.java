/*
 * Turns lifecycle events into log records: each report method builds a message from the
 * trackables' types and toString forms, then reportEvent picks the log level by event kind. Start
 * and stop events share one level and running heart-beats use another, defaulting to FINE and
 * FINEST; events that are not WorkerLifecycleEventTypes are dropped without logging.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lifecycle reporter that writes to a Java logger.
 */
public final class LoggingLifecycleReporter implements LifecycleReporter {

    private final Logger fLogger;
    private final Level fStartStopLevel;
    private final Level fHeartbeatLevel;

    public LoggingLifecycleReporter(final Logger logger,
                                    final Level startStopEventsLevel,
                                    final Level heartbeatEventsLevel) {
        fLogger = logger;
        fStartStopLevel = startStopEventsLevel;
        fHeartbeatLevel = heartbeatEventsLevel;
    }

    public LoggingLifecycleReporter(final Logger logger) {
        fLogger = logger;
        fStartStopLevel = Level.FINE;
        fHeartbeatLevel = Level.FINEST;
    }

    public LoggingLifecycleReporter() {
        fLogger = Log.LOGGER;
        fStartStopLevel = Level.FINE;
        fHeartbeatLevel = Level.FINEST;
    }

    @Override
    public void reportLifecycleEvent(final Trackable worker, final LifecycleEventType eventType) {
        if (eventType instanceof WorkerLifecycleEventTypes) {
            // For a worker event the message is the type and event joined by an underscore, e.g.
            // WORKER_STARTED, followed by the worker's toString on an indented line.
            final String message = String.format("%s_%s\n\tAbout %s",
                                                 worker.getType(), eventType, worker);
            reportEvent((WorkerLifecycleEventTypes) eventType, message);
        }
    }

    @Override
    public void reportLifecycleEvent(final Trackable worker,
                                     final Trackable task,
                                     final LifecycleEventType eventType) {
        if (eventType instanceof WorkerLifecycleEventTypes) {
            // The prefix uses the task's type, e.g. TASK_RUNNING, and the worker reporting the
            // event is listed before the task it concerns.
            final String message = String.format("%s_%s\n\tReported by %s\n\tAbout %s",
                                                 task.getType(), eventType, worker, task);
            reportEvent((WorkerLifecycleEventTypes) eventType, message);
        }
    }

    private void reportEvent(final WorkerLifecycleEventTypes eventType, final String message) {
        switch(eventType) {
        case STARTED:
            fLogger.log(fStartStopLevel, message);
            break;
        case RUNNING:
            fLogger.log(fHeartbeatLevel, message);
            break;
        case STOPPED:
            fLogger.log(fStartStopLevel, message);
        default:
            // Ignore other events.
        }
    }
}
