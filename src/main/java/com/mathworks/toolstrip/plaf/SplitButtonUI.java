/*
 * getDivider gives one boundary that is used both to paint the dividing line and to hit-test
 * presses. A press in the drop-down part sets the model's drop-down armed and pressed flags, and a
 * press elsewhere sets the ordinary ones. A release clears whichever pressed flag is set. Painting
 * and listener state are both read from the SplitButtonModel, so every button using this UI must
 * have one.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.SplitButtonModel;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * UI of toolstrip split buttons: the triangle part opens the popup, the rest runs the action. A
 * line divides the two while the button is armed.
 */
public class SplitButtonUI extends DropDownButtonUI {
    /**
     * A single shared instance, with per-button state kept in the listener.
     */
    private static final SplitButtonUI SPLIT_BUTTON_UI = new SplitButtonUI();

    public static SplitButtonUI createUI(JComponent c) {
        return SPLIT_BUTTON_UI;
    }

    @Override
    protected boolean isPressed(AbstractButton button) {
        final SplitButtonModel model = (SplitButtonModel) button.getModel();
        // The whole button looks pressed while either part is pressed, or while the button is
        // selected.
        return model.isPressed() || model.isSelected() || model.isDropDownPressed();
    }

    @Override
    protected void paintArmed(Graphics2D g, AbstractButton button, Rectangle r) {
        super.paintArmed(g, button, r);
        final int divider = getDivider(button);
        g.setColor(fTheme.getArmedBorder());
        if (isVertical(button, LAFUtil.getLayoutMode(button))) {
            // The line is inset two pixels from each edge, across a vertical button or down a
            // horizontal one.
            g.drawLine(r.x + 2, divider, r.x + r.width - 3, divider);
        } else {
            g.drawLine(divider, r.y + 2, divider, r.y + r.height - 3);
        }
    }

    /** Where the drop-down part starts: y for a vertical button, x for a horizontal one. */
    private int getDivider(AbstractButton button) {
        if (isVertical(button, LAFUtil.getLayoutMode(button))) {
            // The boundary is halfway through the gap between the icon and the text, so the label
            // and its triangle belong to the drop-down part.
            return TOP_GAP_V + ICON_SIZE_V + TEXT_SEP_GAP_V / 2;
        }
        // The boundary is halfway through the gap before the triangle. It is measured from the
        // button's current width, so it moves when the button is resized.
        return button.getWidth() - RIGHT_GAP_H - TRIANGLE_WIDTH - TRIANGLE_TEXT_GAP_H / 2;
    }

    private boolean isInDropDownPart(AbstractButton button, MouseEvent event) {
        final boolean vertical = isVertical(button, LAFUtil.getLayoutMode(button));
        // Uses the event's coordinates in the button, and a point exactly on the divider counts as
        // the drop-down part.
        return vertical ? event.getY() >= getDivider(button) : event.getX() >= getDivider(button);
    }

    @Override
    protected ToolstripButtonListener newToolstripButtonListener(final AbstractButton button) {
        return new SplitToolstripButtonListener(button);
    }

    class SplitToolstripButtonListener extends DropDownToolstripButtonListener {
        SplitToolstripButtonListener(AbstractButton button) {
            super(button);
        }

        @Override
        protected void mousePressedImpl(MouseEvent event) {
            final SplitButtonModel model = (SplitButtonModel) fButton.getModel();
            if (isInDropDownPart(fButton, event)) {
                model.setDropDownArmed(true);
                model.setDropDownPressed(true);
            } else {
                model.setArmed(true);
                model.setPressed(true);
            }
        }

        @Override
        protected void mouseReleasedImpl() {
            final SplitButtonModel model = (SplitButtonModel) fButton.getModel();
            // The part to release is chosen by which pressed flag is set, not by the release
            // position, so dragging across the divider still releases the part that was pressed.
            if (model.isDropDownPressed()) {
                model.setDropDownPressed(false);
                model.setDropDownArmed(false);
            } else {
                model.setPressed(false);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Reports the completed action, as the regular listener does.
            TSUtil.toolstripActionProcessed(fButton);
        }
    }
}
