/*
 * Toolstrip push button that adds a layout orientation, mnemonic handling and a tooltip fallback
 * to MJButton. When auto-mnemonics are on, setText splits the text through LAFUtil.parseMnemonic
 * into the shown label and the mnemonic, and keeps the raw text in fOriginalString. The stored
 * mnemonic then drives both getComponentMnemonic and getMnemonicsProvider, which return null until
 * one exists. Orientation decides which LayoutMode the toolstrip may use. When the label is
 * hidden, the tooltip becomes the parsed label plus any shortcut from an ExtendedAction.
 */
package com.mathworks.toolstrip.components;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class TSButton extends MJButton implements HasMnemonic,
                TSComponent {
    public static final String BUTTON_ORIENTATION_PROPERTY = "buttonOrientation";
    /**
     * AUTO lets the layout choose vertical or horizontal placement; see getSupportedLayoutMode.
     */
    protected ButtonOrientation fOrientation = ButtonOrientation.AUTO;
    protected String fMnemonic;

    public TSButton() { }

    public TSButton(Action action) {
        super(action);
    }

    public TSButton(Icon icon) {
        super(icon);
    }

    public TSButton(String s) {
        super(s);
    }

    public TSButton(String s, Icon icon) {
        super(s, icon);
    }

    public ButtonOrientation getOrientation() {
        return fOrientation;
    }

    public TSButton setOrientation(ButtonOrientation orientation) {
        // Null is rejected here, so getSupportedLayoutMode never switches on null.
        Preconditions.checkNotNull(orientation, "Orientation cannot be null");

        ButtonOrientation oldOrientation = fOrientation;
        fOrientation = orientation;
        // Listeners hear only of real changes, and setting the same value still returns this for
        // chaining.
        if (oldOrientation != orientation) {
            firePropertyChange(BUTTON_ORIENTATION_PROPERTY, oldOrientation, orientation);
        }
        return this;
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // HORIZONTAL and VERTICAL each lock the button to one kind of placement; AUTO, or any
        // other value, allows both.
        switch (getOrientation()) {
            case HORIZONTAL: {
                return LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES;
            }
            case VERTICAL: {
                return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
            }
            case AUTO:
            default: {
                return LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
            }
        }
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // Width comes from the UI delegate for the given mode, and heightHint plays no part.
        return getUI().getPreferredWidth(this, layoutMode);
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent tsComponent) {
        // Any Swing button may share a group with this one, whatever its toolstrip type.
        return (tsComponent instanceof AbstractButton);
    }

    /*===================================================================================================*/

    @Override
    public void setText(String text) {
        // Null text skips parsing and leaves the mnemonic and the original string as they were.
        if (isAutoMnemonicEnabled() && (text != null)) {
            // parts[0] becomes the shown label and parts[1] the stored mnemonic.
            String[] parts = LAFUtil.parseMnemonic(text);
            super.setText(parts[0]);
            fMnemonic = parts[1];
            fOriginalString = text;
        } else {
            super.setText(text);
        }
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }
    public void setButtonMnemonic(String mnemonic) {
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        // Each call builds a new Mnemonic that reads fMnemonic on demand, and its location follows
        // the current orientation.
        return fMnemonic == null ? null : new Mnemonic() {
            @Override
            @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override
            @NotNull
            public Point getLocationOnComponent() {
                return TSUtil.getMnemonicLocation(TSButton.this, getOrientation());
            }

            @Override
            @NotNull
            public JComponent getComponent() {
                return TSButton.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        // createProvider is the hook that subclasses override to change what activating the
        // mnemonic does.
        return fMnemonic == null ? null : createProvider();
    }

    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSButton.this);
        }

        @Override
        protected void execute() {
            // Activating the mnemonic acts as a click on this button.
            TSUtil.clickButton(TSButton.this);
        }
    }

    @Override
    public ToolstripButtonUI getUI() {
        // The cast holds only if the delegate installed for this UI class ID is a
        // ToolstripButtonUI; otherwise it throws ClassCastException.
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.RegularButtonUI";
    }

    protected void doCustomSetup() { }

    @Override
    public boolean isFocusTraversable() {
        return super_isFocusTraversable();
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    @Override
    public String getToolTipText() {
        // A hidden-label tip takes priority over any tooltip set on the button.
        String tip = getHiddenLabelTip();
        return tip != null ? tip : super.getToolTipText();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        String tip = getHiddenLabelTip();
        return tip != null ? tip : super.getToolTipText(event);
    }

    private String getHiddenLabelTip() {
        // Null unless the label is hidden and the original text is non-empty, which lets both
        // getToolTipText overloads fall back to the normal tooltip.
        if (fTextHidden && fOriginalString != null && fOriginalString.length() > 0) {
            // Parsing the raw text again keeps the mnemonic marker out of the label shown in the
            // tip.
            String label = (LAFUtil.parseMnemonic(fOriginalString))[0];
            Action action = getAction();
            return (action instanceof ExtendedAction) ?
                    KeyStrokeUtils.appendShortcut(label, (ExtendedAction) action) : label;
        } else {
            return null;
        }
    }
}
