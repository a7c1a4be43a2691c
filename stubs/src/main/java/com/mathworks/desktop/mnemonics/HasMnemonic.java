/*
 * Stand-in for the desktop host's key-tip mnemonics: a component that offers a key tip and,
 * optionally, the key tips below it.
 */
package com.mathworks.desktop.mnemonics;

public interface HasMnemonic {
    Mnemonic getComponentMnemonic();

    MnemonicsProvider getMnemonicsProvider();
}
