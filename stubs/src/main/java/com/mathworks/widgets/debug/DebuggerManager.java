/*
 * Stand-in for the host's debugger manager: the actions that continue, step and leave the
 * debugger hand the engine dbcont, dbstep and dbquit. The engine stand-in has no debug mode, so
 * it is never debugging and no state listener is told of a transition.
 */
package com.mathworks.widgets.debug;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class DebuggerManager {
    private static final DebuggerManager INSTANCE = new DebuggerManager();

    public enum DebuggerTransition { START, STOP }

    public interface DebuggerManagerStateListener {
        void stateUpdated(DebuggerTransition transition, Class<? extends DebuggerActions> debuggerActionsClass);
    }

    private DebuggerManager() {
    }

    public static DebuggerManager getInstance() {
        return INSTANCE;
    }

    public static boolean isDebugging() {
        return false;
    }

    public static void addDebugManagerStateListener(DebuggerManagerStateListener listener) {
    }

    public static void removeDebugManagerStateListener(DebuggerManagerStateListener listener) {
    }

    public Action getContinueAction() {
        return engineAction("dbcont");
    }

    public Action getStepAction() {
        return engineAction("dbstep");
    }

    public Action getStepInAction() {
        return engineAction("dbstep in");
    }

    public Action getStepOutAction() {
        return engineAction("dbstep out");
    }

    public Action getExitDebugAction() {
        return engineAction("dbquit");
    }

    private static Action engineAction(final String command) {
        return new AbstractAction(command) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MatlabMCRFactory.getForCurrentMCR().evalNoOutput(command);
            }
        };
    }
}
