/*
 * Removes the button's border, fill and focus and sets a hand cursor, so only its text is drawn
 * and it reads as a clickable link.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.mwswing.MJButton;

import java.awt.Cursor;

/**
 * The hint shown over a gallery, such as while it has no items: its action's text as a link.
 */
class HintButton extends MJButton {
    HintButton() {
        setName("GalleryHintButton");
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
