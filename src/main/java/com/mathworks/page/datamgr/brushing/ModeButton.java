/*
 * Provides a toolbar split button with a brushing icon and a colour drop-down preset to red. Its
 * selected state and its toolbar position can be changed from any thread; the work is run on the
 * event dispatch thread, directly or queued. moveButton rebuilds a figure toolbar so the button
 * sits right after the button whose tooltip matches a given text, followed by a narrow separator.
 */
package com.mathworks.page.datamgr.brushing;

import com.jidesoft.combobox.JideColorSplitButton;
import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Toolbar split button for brushing mode with a color drop-down attached.
 */

public class ModeButton extends JideColorSplitButton {
    public ModeButton() {
        super(new ImageIcon(ModeButton.class.getResource(
                "/com/mathworks/page/datamgr/resources/brushing.gif")));
        this.setButtonStyle(2);
        this.setMargin(new Insets(3, 3, 3, 0));

        this.setSelectedColor(Color.red);
        this.setLastSelectedColor(Color.red);
    }

    /**
     * Reports 5 pixels less than the real width, e.g. 40 for a button laid out 45 pixels wide.
     */
    public int getWidth() {
        return super.getWidth() - 5;
    }

    /**
     * Set the button's selected state.  The state should match
     * the current mode state that it targets.
     */
    public void setState(final boolean status) {
        // Applied immediately on the event dispatch thread; otherwise queued, so an off-thread
        // caller returns before the state changes.
        if (SwingUtilities.isEventDispatchThread()) {
            setButtonSelected(status);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ModeButton.this.setButtonSelected(status);
                }
            });
        }
    }


    private static void utmoveButton(ToolbarPeer fClient,
            ModeButton button,
            String previousTooltip) {
        MJToolBar bar = fClient.getComponentPeer();

        Component[] comps = bar.getComponents();
        // All components are re-added in their old order, skipping the button's former place. If
        // no tooltip matches, the button is not put back at all; previousTooltip must be non-null.
        bar.removeAll();

        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof AbstractButton &&
                    previousTooltip.equals(((AbstractButton) comps[i]).getToolTipText())
                    ) {
                bar.add(comps[i]);
                bar.add(button);
                bar.addSeparator(new Dimension(2, 21)); // keep horizontal size
            } else if (comps[i] != button) { // stick back in everything else
                bar.add(comps[i]);
            }
        }
        bar.revalidate();
        bar.repaint();
    }


    public static void moveButton(final ToolbarPeer fClient,
            final ModeButton button,
            final String previousTooltip) {

        if (SwingUtilities.isEventDispatchThread()) {
            utmoveButton(fClient, button, previousTooltip);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utmoveButton(fClient, button, previousTooltip);
                }
            });
        }
    }
}
