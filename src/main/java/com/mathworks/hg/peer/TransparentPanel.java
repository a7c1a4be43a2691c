/*
 * A JPanel made non-opaque in its constructor, so anything beneath it shows through its unpainted
 * areas.
 */
package com.mathworks.hg.peer;

import javax.swing.JPanel;

/**
 * A panel that lets the figure show through where it draws nothing, for panels laid over a
 * figure's axes.
 */
public class TransparentPanel extends JPanel
{
    public TransparentPanel()
    {
        setOpaque(false);
    }
}
