/*
 * Stand-in for the desktop host's key-tip mnemonics: the one manager of the application.
 */
package com.mathworks.desktop.mnemonics;

public final class MnemonicsManagers {
    private static final MnemonicsManager INSTANCE = new MnemonicsManagerImpl();

    private MnemonicsManagers() {
    }

    public static MnemonicsManager get() {
        return INSTANCE;
    }
}
