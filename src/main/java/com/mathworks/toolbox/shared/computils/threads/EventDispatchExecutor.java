/*
 * Adapts SwingUtilities.invokeLater to Executor: tasks queue on the event dispatch thread in
 * submission order, even when they are submitted from that thread.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * Runs each task later on the event dispatch thread.
 */
public class EventDispatchExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        SwingUtilities.invokeLater(command);
    }
}
