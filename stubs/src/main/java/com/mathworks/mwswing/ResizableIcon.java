/*
 * Stand-in for the host's Swing extensions: an icon that can be drawn at a requested size.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;

public interface ResizableIcon extends Icon {
    void setDimension(int width, int height);

    void setToPreferredSize();
}
