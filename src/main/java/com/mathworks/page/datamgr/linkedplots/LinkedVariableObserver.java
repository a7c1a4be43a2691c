/*
 * Watches MATLAB workspace changes and asks MATLAB to run linkplotfunc so that linked plots
 * redraw. activate registers with MatlabWorkspaceListener once MATLAB is idle and only then
 * creates the PostEventTimer, so postRefresh does nothing before that point. workspaceUpdate runs
 * on the MATLAB thread and ignores pure add events, the disabled state, and scope events whose
 * whos listing matches the previous one. executeFromDataSource stores the graphics handle that
 * issued a command, so the next update passes it to linkplotfunc with "retainUndo" and
 * "redrawBrushing". fEnabled gates both the immediate refresh and the timed one.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCRNoBreakpoints;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/*
 *  This class is an observer for variables in the MATLAB
 *  workspace. It refreshes linked plots when these variables change.
 */
public class LinkedVariableObserver implements WorkspaceObserver {

    /**
     * These fields are volatile because they are written on the MATLAB thread and read from the
     * Swing timer's event dispatch thread, and the reverse.
     */
    private volatile boolean fEnabled = true;
    private volatile PostEventTimer fTimer;
    /**
     * Set by executeFromDataSource; the next workspaceUpdate uses it once and clears it, and a
     * failed command clears it as well.
     */
    public volatile Object fEventSource = null;
    /**
     * Whos snapshot from the last update that led to a refresh; plain scope events are compared
     * against it.
     */
    private volatile WhosInformation fWhosInformation;

    public void activate() {
        // Registers the observer and creates the timer once MATLAB is idle.
        MatlabWorkspaceListener.addWorkspaceChangeObserver(this);
        MatlabWorkspaceListener.removeWorkspaceChangeObserver(this);
        MatlabMCRNoBreakpoints mro = new MatlabMCRNoBreakpoints("LinkedVariableObserver");
        // Registration and timer creation are deferred until MATLAB is idle.
        mro.whenMatlabIdle(new Runnable() {
                public void run() {
                    MatlabWorkspaceListener.addWorkspaceChangeObserver(LinkedVariableObserver.this);
                    fTimer = new PostEventTimer();
                }
            });
    }

    /*
     * Schedules a delayed linked plot refresh unless one is already pending.
     */
    public void postRefresh() {
        // At most one refresh is pending: calls made while the timer runs are dropped along with
        // their arguments, so two calls within 500 ms lead to a single linkplotfunc that uses the
        // first call's arguments.
        if (fTimer != null && !fTimer.isRunning()) {
            fTimer.setCallbackArgs(null);
            fTimer.start();
        }
    }

    public void postRefresh(Object[] callbackArgs) {
        if (fTimer != null && !fTimer.isRunning()) {
            fTimer.setCallbackArgs(callbackArgs);
            fTimer.start();
        }
    }

    public void workspaceUpdate(  WorkspaceChange changeObj,
                                    WhosInformation whosInfo ) {

        assert changeObj != null;

        // This method is only ever called on the MATLAB thread.
        assert NativeMatlab.nativeIsMatlabThread();

        // Ignore pure add events.
        if (changeObj.isAddEvent() && !changeObj.isDeleteEvent()) {
            return;
        }

        if (!fEnabled) {
            return;
        }

        // For plain scope events, skip the refresh when the whos information
        // has not changed.
        if (whosInfo != null && fWhosInformation != null &&
            changeObj.isScopeEvent() && !changeObj.isAddEvent() &&
            !changeObj.isArrayAllEvent() && !changeObj.isArrayChangeEvent() &&
            !changeObj.isClearEvent() && !changeObj.isDeleteEvent() &&
            fWhosInformation.size() == whosInfo.size()) {
            boolean diff = false;
            // Entries are compared position by position on name, presence of nesting information,
            // presence and equality of the function, and level; the first mismatch stops the loop.
            // The same names in a different order therefore count as a change.
            for (int loop = 0; loop < whosInfo.size(); loop++) {
                if (!fWhosInformation.getName(loop).equals(whosInfo.getName(loop))) {
                    diff = true;
                } else if (fWhosInformation.getNestingInformation(loop)== null ||
                           whosInfo.getNestingInformation(loop) == null) {
                    diff = true;
                } else if ((fWhosInformation.getNestingInformation(loop).getFunction() != null &&
                            whosInfo.getNestingInformation(loop).getFunction() == null) ||
                           (fWhosInformation.getNestingInformation(loop).getFunction() == null &&
                            whosInfo.getNestingInformation(loop).getFunction() != null)) {
                    diff = true;
                } else if (!(fWhosInformation.getNestingInformation(loop).getFunction() == null &&
                             whosInfo.getNestingInformation(loop).getFunction() == null) &&
                           !fWhosInformation.getNestingInformation(loop).getFunction().
                           equals(whosInfo.getNestingInformation(loop).getFunction())) {
                    diff = true;
                } else if (fWhosInformation.getNestingInformation(loop).getLevel() !=
                           whosInfo.getNestingInformation(loop).getLevel()) {
                    diff = true;
                }
                if (diff) {
                    break;
                }
            }
            if (!diff) {
                //no change, return
                return;
            }
        }

        // The snapshot is replaced before the refresh, so the next scope event is compared against
        // this listing.
        fWhosInformation = whosInfo;
        if (fEventSource != null) {
            MatlabMCRNoBreakpoints mro = new MatlabMCRNoBreakpoints("LinkedVariableObserver");
            // Clearing the source right after the call means only one update carries the undo and
            // brushing arguments.
            mro.feval("linkplotfunc", new Object[]{fEventSource, "retainUndo", "redrawBrushing"},
                      null);
            fEventSource = null;
        } else {
            MatlabMCRNoBreakpoints mro = new MatlabMCRNoBreakpoints("LinkedVariableObserver");
            mro.feval("linkplotfunc", null, null);
        }
    }

    public void executeFromDataSource(String cmd, Object graphicsHandle) {
        // The handle is stored before evaluation, so the workspace update caused by cmd can still
        // find it. A non-zero execution status clears it, and the next refresh then runs without
        // arguments.
        fEventSource = graphicsHandle;
        MatlabMCRNoBreakpoints mro = new MatlabMCRNoBreakpoints("LinkedVariableObserver");
        mro.evalConsoleOutput(cmd, new CompletionObserver() {
                public void completed(int result, Object value) {
                    if (Matlab.getExecutionStatus(result) != 0) {
                        fEventSource = null;
                    }
                }
            });
    }

    public void setEnabled(boolean enable) {
        fEnabled = enable;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    public void execututeCommand(String cmd) {
        // Passes the command to MLExecuteServices unchanged.
        MLExecuteServices.executeCommand(cmd);
    }

    /*
     * One-shot timer that runs linkplotfunc after a short delay.
     */
    private class PostEventTimer extends Timer implements ActionListener {

        /**
         * Arguments for the next linkplotfunc call; postRefresh replaces them on each start, with
         * null for the no-argument overload.
         */
        private Object[] fCallbackArgs;

        public PostEventTimer() {
            // 500 ms delay; init makes the timer one-shot and registers this object as its
            // listener.
            super(500, null);
            init();
        }

        public PostEventTimer(Object[] callbackArgs) {
            super(500, null);
            fCallbackArgs = callbackArgs;
            init();
        }

        private void init() {
            setRepeats(false);
            addActionListener(this);
        }

        public void setCallbackArgs(Object[] callbackArgs) {
            fCallbackArgs = callbackArgs;
        }

        public void actionPerformed(ActionEvent ae) {
            // fEnabled is checked when the timer fires, so calling setEnabled(false) after
            // postRefresh still stops the pending refresh.
            if (fEnabled) {
                MatlabMCRNoBreakpoints mro = new MatlabMCRNoBreakpoints("LinkedVariableObersver");
                mro.feval("linkplotfunc", fCallbackArgs, 0, (CompletionObserver)null);
            }
        }
    }

}
