/*
 * Draws and handles input for drop-down toolstrip buttons by reusing the regular button painting
 * and sizing with the drop-down flag set to true, and by installing a listener that acts on item
 * selection changes and ignores action events. Every component gets the same shared instance, so
 * the pressed look is read from each button's own model, which must be a DropDownButtonModel or
 * the casts fail.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.DropDownButtonModel;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Class to provide all graphic rendering and user interaction support to the TSDropDownButton
 */
public class DropDownButtonUI extends RegularButtonUI {
    /**
     * One stateless instance serves every drop-down button.
     */
    private static final DropDownButtonUI DROP_DOWN_BUTTON_UI = new DropDownButtonUI();

    public static DropDownButtonUI createUI(JComponent c){
        return DROP_DOWN_BUTTON_UI;
    }

    @Override
    protected boolean isPressed(AbstractButton button) {
        // the button is also pressed when it is selected
        DropDownButtonModel fModel = (DropDownButtonModel) button.getModel();
        // A selected button keeps its pressed look after the mouse is released, because selection
        // is checked as well as the pressed flag.
        return fModel.isPressed()|| fModel.isSelected();
    }

    @Override
    protected void paintContent(Graphics2D g, AbstractButton button, Rectangle rect)
    {
        // The fourth argument is the showFocusIndication flag of the overload, so focus indication
        // is always requested.
        paintContent(g, button, rect, true);
    }

    @Override
    public int getPreferredWidth(TSComponent component, LayoutMode layoutMode) {
        // Width comes from the same size calculation as getPreferredSize, so layout width and
        // preferred size stay in step.
        return getPreferredSize((AbstractButton)component, layoutMode, true).width;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return getPreferredSize(c, true);
    }

    @Override
    protected ToolstripButtonListener newToolstripButtonListener(final AbstractButton button) {
        return new DropDownToolstripButtonListener(button);
    }

    /*
     * Custom listener for the TSDropDownButton to prevent both action and item state events
     * from being fired simultaneously
     */
    class DropDownToolstripButtonListener extends RegularToolstripButtonListener {
        DropDownToolstripButtonListener(AbstractButton button) {
            super(button);
        }

        @Override
        protected void mousePressedImpl(MouseEvent event) {
            // Pressing only arms and presses the model; no action or selection change is fired
            // here.
            DropDownButtonModel fModel = (DropDownButtonModel)fButton.getModel();
            fModel.setArmed(true);
            fModel.setPressed(true);
        }

        @Override
        protected void mouseReleasedImpl() {
            DropDownButtonModel fModel = (DropDownButtonModel)fButton.getModel();
            // Release clears only the pressed flag, so armed and selected stay as the model left
            // them.
            fModel.setPressed(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing; only item state changes are handled
        }

        @Override
        public void itemStateChanged(ItemEvent event) {
            // Selection changes are the single path through which this button reacts to clicks.
            handleSelectionChange(event);
        }
    }
}
