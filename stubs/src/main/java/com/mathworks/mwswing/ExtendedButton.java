/*
 * Stand-in for the host's Swing extensions: a button whose label can be hidden and whose text may
 * carry its mnemonic.
 */
package com.mathworks.mwswing;

public interface ExtendedButton {
    void setAutoMnemonicEnabled(boolean enabled);

    void hideText();

    void unHideText();

    boolean isTextHidden();
}
