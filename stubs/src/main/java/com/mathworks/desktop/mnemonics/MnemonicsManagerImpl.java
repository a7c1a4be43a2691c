/*
 * Stand-in for the desktop host's key-tip mnemonics: records the providers per window. The host
 * draws the key tips and returns focus afterwards; this stand-in shows none.
 */
package com.mathworks.desktop.mnemonics;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MnemonicsManagerImpl implements MnemonicsManager {
    private final Map<Window, List<MnemonicsProvider>> fProviders = new HashMap<Window, List<MnemonicsProvider>>();
    private boolean fSuppressFocusReturn;

    public void register(MnemonicsProvider provider, Window window) {
        List<MnemonicsProvider> providers = fProviders.get(window);
        if (providers == null) {
            providers = new ArrayList<MnemonicsProvider>();
            fProviders.put(window, providers);
        }
        providers.add(provider);
    }

    public void unRegister(MnemonicsProvider provider, Window window) {
        final List<MnemonicsProvider> providers = fProviders.get(window);
        if (providers != null) {
            providers.remove(provider);
        }
    }

    public void clear() {
        fSuppressFocusReturn = false;
    }

    /** Keeps focus where a key-tip action put it instead of returning it. */
    public void suppressFocusReturn() {
        fSuppressFocusReturn = true;
    }
}
