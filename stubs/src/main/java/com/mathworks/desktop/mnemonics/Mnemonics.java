/*
 * Stand-in for the desktop host's key-tip mnemonics: the key tips offered at one level.
 */
package com.mathworks.desktop.mnemonics;

import java.util.Collections;
import java.util.List;

public class Mnemonics {
    private final List<Mnemonic> fMnemonics;

    public Mnemonics() {
        this(Collections.<Mnemonic>emptyList());
    }

    public Mnemonics(List<Mnemonic> mnemonics) {
        fMnemonics = mnemonics;
    }
}
