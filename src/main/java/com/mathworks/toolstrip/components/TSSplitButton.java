package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.ToolstripButtonUI;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;

/**
 * Split button component intended for use by ToolStrip clients.
 *
 */
public class TSSplitButton extends TSDropDownButton {
    /**
     * Default no-arg constructor
     */
    public TSSplitButton() { }

    /**
     * Constructor with {@code Action} containing creation information for button.
     *
     * @param action an {@link Action Action} containing button information.
     */
    public TSSplitButton(Action action) {
        super(action);
    }

    /**
     * Constructor with {@code Icon} containing graphics for button.
     *
     * @param icon an {@link Icon Icon} to be shown on the button
     */
    public TSSplitButton(Icon icon) {
        super(icon);
    }

    /**
     * Constructor with {@code String} naming the button.
     *
     * @param name the {@code String} text to be shown on the button.
     */
    public TSSplitButton(String name) {
        super(name);
    }

    /**
     * Constructor with both {@code String} naming the button and {@code Icon} containing graphics for button.
     *
     * @param name the {@code String} text to be shown on the button.
     * @param icon an {@code Icon} to be shown on the button
     */
    public TSSplitButton(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Emulates a click event on the button's dropdown arrow.
     */
    public void doDropDownClick() {
        // Blocks the calling thread for about 68 ms so the pressed arrow stays visible.
        SplitButtonModel model = getModel();
        Dimension size = getSize();

        model.setDropDownArmed(true);
        model.setDropDownPressed(true);

        // Painted synchronously because the sleep below blocks this thread. On the event thread, a
        // queued repaint would only run after the release.
        paintImmediately(new Rectangle(0, 0, size.width, size.height));

        try {
            Thread.sleep(68);
        } catch (InterruptedException exc) {
            // Not important
        }

        // Releases in the reverse order of the press: unpress first, then disarm.
        model.setDropDownPressed(false);
        model.setDropDownArmed(false);
    }

    /**
     * Registers {@code DropDownActionListener} to receive events from this component.
     *
     * @param listener The {@link DropDownActionListener} to add.
     */
    public void addDropDownActionListener(DropDownActionListener listener) {
        getModel().addDropDownActionListener(listener);
    }

    /**
     * Removes {@code DropDownActionListener} from this component.
     *
     * @param listener The {@link DropDownActionListener} to remove.
     */
    public void removeDropDownActionListener(DropDownActionListener listener) {
        getModel().removeDropDownActionListener(listener);
    }

    @Override
    protected ButtonMnemonicsProvider createProvider() {
        return new SplitButtonMnemonicsProvider();
    }

    /**
     * Mnemonics provider for split buttons, where each click of the button is executed
     * as a click of the dropdown portion.
     */
    public class SplitButtonMnemonicsProvider extends DropDownButtonMnemonicsProvider {
        /**
         * The mnemonic triggers only the dropdown part, never the button's main action.
         */
        @Override
        protected void execute() {
            // Execute dropdown
            doDropDownClick();
        }
    }

    /**
     * Any model whose exact class is not SplitButtonModel is replaced by a new one. A null model
     * throws NullPointerException. superSetModel skips the DropDownButtonModel rule in
     * TSDropDownButton.
     */
    @Override
    public void setModel(ButtonModel model) {
        // Model must be splitbutton model
        model = (model.getClass() != SplitButtonModel.class) ? new SplitButtonModel()
                                                             : model;
        superSetModel(model);
    }

    @Override
    public SplitButtonModel getModel() {
        // The cast holds because setModel only ever installs a SplitButtonModel.
        return (SplitButtonModel) super.getModel();
    }

    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.SplitButtonUI";
    }
}
