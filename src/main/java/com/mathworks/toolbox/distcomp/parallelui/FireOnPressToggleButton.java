/*
 * Runs the action from a mouse listener on press, and replaces the release-time firing with a sync
 * of the selected state from the action.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJToggleButton;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * A tool bar toggle button whose action runs as soon as the mouse is pressed on it, not when it
 * is released, so that a popup the action shows can be dragged into at once. The button shows
 * the action's selected state.
 */
class FireOnPressToggleButton extends MJToggleButton
{
    FireOnPressToggleButton(final Action action)
    {
        super(action);
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Only an enabled button fires, and only for the left mouse button. The event
                // carries the action's ACTION_COMMAND_KEY value, which is null if unset.
                if (isEnabled() && SwingUtilities.isLeftMouseButton(e))
                {
                    action.actionPerformed(new ActionEvent(FireOnPressToggleButton.this,
                            ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.ACTION_COMMAND_KEY)));
                }
            }
        });
    }

    /** The action has run on press already. */
    @Override
    protected void fireActionPerformed(ActionEvent event)
    {
        // Because super is not called, release neither runs the action again nor notifies action
        // listeners. A missing SELECTED_KEY reads as unselected.
        setSelected(Boolean.TRUE.equals(getAction().getValue(Action.SELECTED_KEY)));
    }
}
