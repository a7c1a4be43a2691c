/*
 * Stand-in for the desktop host's overlays (com.mathworks.desktop.overlay): the corner of the anchor
 * component that a popup starts at.
 */
package com.mathworks.desktop.overlay;

public enum AnchorPosition {
    SOUTHWEST
}
