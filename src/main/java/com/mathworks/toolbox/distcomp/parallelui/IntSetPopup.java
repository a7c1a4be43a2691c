/*
 * Presents a popup list of actions that each replace the held integer set with a new value and
 * then notify a listener. The constructor builds one fixed array of actions: select the whole
 * range, choose some through a dialog, then one action per integer in the range. Each call to show
 * records the invoker and change listener that later action runs use, wraps the shared actions in
 * a new popup list, and returns keyboard focus to its earlier owner once the popup hides.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ScrollablePopupList;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Represents a popup menu of actions that provide integer sets.
 */
class IntSetPopup {

    private int fLowerLimit;
    private int fUpperLimit;
    private String fMemberLabelFormat;
    private String fChooserTitle;
    private IntSet fValue;

    private Action[] fActions; // individual actions are SelectAll, SelectSome, then SelectOne<int>
    private Component fInvoker;
    private ChangeListener fChangeListener;

    IntSetPopup(int lowerLimit, int upperLimit, String memberLabelFormat, String chooserTitle) {
        if (lowerLimit > upperLimit) throw new IllegalArgumentException("lowerLimit must not exceed upperLimit");
        fLowerLimit = lowerLimit;
        fUpperLimit = upperLimit;
        fMemberLabelFormat = memberLabelFormat;
        fChooserTitle = chooserTitle;
        fValue = new IntSet();
        // With limits 1 and 4 the array has 6 slots: SelectAll at 0, SelectSome at 1, and single
        // values 1 to 4 at indices 2 to 5.
        fActions = new Action[upperLimit-lowerLimit+3]; // add 1 each for SelectAll and SelectSome actions
        fActions[0] = new SelectAllAction();
        fActions[1] = new SelectSomeAction();
        for (int i=2, m=lowerLimit; m <= upperLimit; ++m,++i) {
            fActions[i] = new SelectOneAction(m);
        }
    }

    /**
     * The IntSet copy constructor copies the range array, so later edits to the caller's set do
     * not change the held value.
     */
    void setValue(IntSet value) {
        fValue = new IntSet(value);
    }

    IntSet getValue() {
        return fValue;
    }

    /**
     * Actions read fInvoker and fChangeListener when they run, so the values from the latest show
     * call are the ones used, even by actions of an earlier popup.
     */
    public void show(Component invoker, int x, int y, ChangeListener changeListener) {
        fInvoker = invoker;
        fChangeListener = changeListener;
        final ScrollablePopupList checkBoxList = new ScrollablePopupList(fActions);
        // The focus owner is read before the popup appears, since showing it can move focus.
        final Component previousFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        checkBoxList.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {            
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Give focus back to the previous focus owner once the popup's
                // pending events have been processed.
                if (previousFocusOwner != null) {
                    // Deferring the request lets the popup finish hiding before focus is moved
                    // back.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            previousFocusOwner.requestFocus();
                        }
                    });
                }
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        checkBoxList.showPopup(invoker, x, y);
    }

    /**
     * Before the first show there is no listener, so actions then change the value silently.
     */
    private void fireChangeEvent() {
        if (fChangeListener != null) {
            fChangeListener.stateChanged(new ChangeEvent(IntSetPopup.this));
        }
    }

    /**
     * Action that makes the value equal to all integers in the range.
     */
    private class SelectAllAction extends MJAbstractAction {
        SelectAllAction() {
            super(ParallelUI.sRes.getString("action.All"));
        }
        public void actionPerformed(ActionEvent ev) {
            fValue = new IntSet(fLowerLimit, fUpperLimit);
            fireChangeEvent();
        }
    }

    /**
     * Action that creates a set of selected integers using a chooser dialog.
     */
    private class SelectSomeAction extends MJAbstractAction {
        SelectSomeAction() {
            super(ParallelUI.sRes.getString("action.Some"));
        }
        public void actionPerformed(ActionEvent ev) {
            // The current value is passed as the chooser's default; a null result means the dialog
            // was cancelled, so the value stays as it was and no event is fired.
            IntSet selectedMembers = IntSetChooser.show(fInvoker, fLowerLimit, fUpperLimit, fValue, fMemberLabelFormat, fChooserTitle);
            if (selectedMembers != null) {
                fValue = selectedMembers;
                fireChangeEvent();
            }
        }
    }

    /**
     * Action that uses a particular integer as the value.
     */
    private class SelectOneAction extends MJAbstractAction {
        int iMember;
        SelectOneAction(int member) {
            // The format gets the member as its argument {0}, so a format of "Job ID {0}" and
            // member 7 give the label "Job ID 7".
            super(MessageFormat.format(fMemberLabelFormat, new Object[] { new Integer(member) }));
            iMember = member;
        }
        public void actionPerformed(ActionEvent ev) {
            fValue = new IntSet(iMember);
            fireChangeEvent();
        }
    }
}
