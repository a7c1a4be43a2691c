/*
 * Stand-in for the host's Swing widget library: a styled text pane, a plain JTextPane.
 */
package com.mathworks.mwswing;

import javax.swing.JTextPane;

public class MJTextPane extends JTextPane {
    private boolean fWrapping = true;

    /** Whether long lines wrap; when not, the pane is as wide as its longest line. */
    public void setWrapping(boolean wrap) {
        fWrapping = wrap;
        revalidate();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return fWrapping ? super.getScrollableTracksViewportWidth()
                : getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }
}
