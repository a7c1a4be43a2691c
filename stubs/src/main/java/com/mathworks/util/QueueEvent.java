/*
 * Stand-in for the host's event queue: an event posted to it is dispatched later, after what is
 * already queued, on the Swing event thread.
 */
package com.mathworks.util;

import java.awt.EventQueue;

public abstract class QueueEvent {
    public abstract void dispatch();

    public static void postQueueEvent(final QueueEvent event) {
        EventQueue.invokeLater(event::dispatch);
    }
}
