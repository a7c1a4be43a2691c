/*
 * Stand-in for the desktop host's key-tip mnemonics: the key tips chosen so far, outermost first.
 */
package com.mathworks.desktop.mnemonics;

import com.google.common.collect.ImmutableList;

public class MnemonicPath {
    private final ImmutableList<Mnemonic> fPath;

    public MnemonicPath(ImmutableList<Mnemonic> path) {
        fPath = path;
    }

    public ImmutableList<Mnemonic> getPath() {
        return fPath;
    }

    public boolean isEmpty() {
        return fPath.isEmpty();
    }

    public Mnemonic getRoot() {
        return fPath.get(0);
    }
}
