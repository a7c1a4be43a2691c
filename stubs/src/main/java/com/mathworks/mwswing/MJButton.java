/*
 * Stand-in for the host's Swing extensions (com.mathworks.mwswing): a JButton whose text may carry its
 * mnemonic and whose label can be hidden.
 */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class MJButton extends JButton implements ExtendedButton {
    /** The text last set, mnemonic marks included. No initializer: setText runs in super(). */
    protected String fOriginalString;
    protected boolean fTextHidden;
    /** Inverted so that auto mnemonics are on while the superclass constructor sets the text. */
    private boolean fAutoMnemonicDisabled;

    public MJButton() {
        doCustomSetup();
    }

    public MJButton(Action action) {
        super(action);
        doCustomSetup();
    }

    public MJButton(Icon icon) {
        super(icon);
        doCustomSetup();
    }

    public MJButton(String text) {
        super(text);
        doCustomSetup();
    }

    public MJButton(String text, Icon icon) {
        super(text, icon);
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

    /** Whether focus traversal may stop on the button. */
    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }

    /** Flat until the mouse is over the button. */
    public void setFlyOverAppearance(boolean flyOver) {
        setContentAreaFilled(!flyOver);
        setBorderPainted(!flyOver);
        setRolloverEnabled(flyOver);
    }

    public boolean super_isFocusTraversable() {
        return super.isFocusTraversable();
    }
}
