/*
 * Stand-in for the desktop host's key-tip mnemonics: keeps the providers of each window.
 */
package com.mathworks.desktop.mnemonics;

import java.awt.Window;

public interface MnemonicsManager {
    void register(MnemonicsProvider provider, Window window);

    void unRegister(MnemonicsProvider provider, Window window);

    /** Hides any key tips being shown. */
    void clear();
}
