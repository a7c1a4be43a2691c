/*
 * Stand-in for the host's Swing extensions: runs work on the Swing event thread, in order, after
 * the events already queued.
 */
package com.mathworks.mwswing;

import javax.swing.SwingUtilities;

public final class SynchronousInvokeUtility {
    private SynchronousInvokeUtility() {
    }

    public static void queueSynchronousEvent(SynchronousEvent event) {
        SwingUtilities.invokeLater(event::run);
    }

    public interface SynchronousEvent {
        void run();
    }

    public static class SynchronousEventAdapter implements SynchronousEvent {
        private final Runnable fRunnable;

        public SynchronousEventAdapter(Runnable runnable) {
            fRunnable = runnable;
        }

        @Override
        public void run() {
            fRunnable.run();
        }
    }
}
