/*
 * Stand-in for the host's Swing extensions (com.mathworks.mwswing): a JCheckBox whose text may carry its
 * mnemonic and whose label can be hidden.
 */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class MJCheckBox extends JCheckBox implements ExtendedButton {
    /** The text last set, mnemonic marks included. No initializer: setText runs in super(). */
    protected String fOriginalString;
    protected boolean fTextHidden;
    /** Inverted so that auto mnemonics are on while the superclass constructor sets the text. */
    private boolean fAutoMnemonicDisabled;

    public MJCheckBox() {
        doCustomSetup();
    }

    public MJCheckBox(Action action) {
        super(action);
        doCustomSetup();
    }

    public MJCheckBox(Icon icon) {
        super(icon);
        doCustomSetup();
    }

    public MJCheckBox(String text) {
        super(text);
        doCustomSetup();
    }

    public MJCheckBox(String text, Icon icon) {
        super(text, icon);
        doCustomSetup();
    }

    public MJCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
        doCustomSetup();
    }

    public MJCheckBox(String text, boolean selected) {
        super(text, selected);
        doCustomSetup();
    }

    public MJCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        doCustomSetup();
    }

    /** The host's look for this kind of button; none here. */
    protected void doCustomSetup() {
    }

    public boolean isAutoMnemonicEnabled() {
        return !fAutoMnemonicDisabled;
    }

    public void setAutoMnemonicEnabled(boolean enabled) {
        fAutoMnemonicDisabled = !enabled;
    }

    @Override
    public void setText(String text) {
        if (!fTextHidden) {
            super.setText(text);
        }
        fOriginalString = text;
    }

    public void hideText() {
        if (!fTextHidden) {
            final String text = fOriginalString;
            super.setText(null);
            fOriginalString = text;
            fTextHidden = true;
        }
    }

    public void unHideText() {
        if (fTextHidden) {
            fTextHidden = false;
            setText(fOriginalString);
        }
    }

    public boolean isTextHidden() {
        return fTextHidden;
    }
}
