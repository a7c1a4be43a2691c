/*
 * Stand-in for the desktop host's key-tip mnemonics: supplies the key tips of a window part and acts
 * when one is chosen.
 */
package com.mathworks.desktop.mnemonics;

import com.mathworks.util.async.Status;

import java.awt.Component;

public interface MnemonicsProvider {
    Mnemonics getMnemonics(MnemonicPath path);

    Status<Component> select(MnemonicPath path);

    Status<Component> cancel(MnemonicPath path);

    boolean isFocusOwner();

    boolean isDefaultFocusOwner();
}
