/*
 * Toolstrip check box that takes a mnemonic out of its text and offers it to keyboard navigation.
 * When auto-mnemonics are on, setText splits the text through LAFUtil.parseMnemonic, and in every
 * case it records the raw text in fOriginalString. The stored mnemonic gates both
 * getComponentMnemonic and getMnemonicsProvider, which return null without one. For layout it
 * offers only horizontal placement and reports its preferred size width.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripCheckBoxUI;

import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class TSCheckBox extends MJCheckBox implements TSComponent, HasMnemonic {
    private String fMnemonic;

    public TSCheckBox() { }
    public TSCheckBox(Action action) { super(action); }
    public TSCheckBox(Icon icon) { super(icon); }
    public TSCheckBox(Icon icon, boolean selected) { super(icon, selected); }
    public TSCheckBox(String s) { super(s); }
    public TSCheckBox(String s, boolean selected) { super(s, selected); }
    public TSCheckBox(String s, Icon icon) { super(s, icon); }
    public TSCheckBox(String s, Icon icon, boolean selected) { super(s, icon, selected); }

    @Override
    public void setText(String text) {
        // When auto-mnemonics are off, the text is shown unchanged and the previous mnemonic is
        // kept.
        if (isAutoMnemonicEnabled()) {
            String[] parts = LAFUtil.parseMnemonic(text);
            super.setText(parts[0]);
            fMnemonic = parts[1];
        } else {
            super.setText(text);
        }
        // This runs after either branch, so fOriginalString tracks every call, including calls
        // made while auto-mnemonics are off.
        fOriginalString = text;
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }
    public void setButtonMnemonic(String mnemonic) {
        // Setting null removes the mnemonic, so getComponentMnemonic and getMnemonicsProvider both
        // return null afterwards.
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        // A new Mnemonic is built on each call, and it reads the field on demand.
        return fMnemonic == null ? null : new Mnemonic() {
            @Override
            @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override
            @NotNull
            public Point getLocationOnComponent() {
                // This uses the overload without an orientation, since the check box has no
                // orientation field.
                return TSUtil.getMnemonicLocation(TSCheckBox.this);
            }

            @Override
            @NotNull
            public JComponent getComponent() {
                return TSCheckBox.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        // Each call creates a fresh provider, and subclasses can change the activation through
        // createProvider.
        return fMnemonic == null ? null : createProvider();
    }

    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSCheckBox.this);
        }

        @Override
        protected void execute() {
            // Activating the mnemonic acts as a click on the check box.
            TSUtil.clickButton(TSCheckBox.this);
        }
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Only horizontal placement is offered, whatever the content.
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // Every layout mode and height hint get the same preferred size width.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent tsComponent) {
        // Any Swing button may be grouped with it.
        return (tsComponent instanceof AbstractButton);
    }

    /*===================================================================================================*/

    @Override
    public ToolstripCheckBoxUI getUI() {
        return (ToolstripCheckBoxUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.CheckBoxUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }
}
