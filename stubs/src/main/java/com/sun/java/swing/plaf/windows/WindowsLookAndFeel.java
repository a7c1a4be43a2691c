/*
 * Stand-in for the JDK's Windows look and feel, which the JDK ships on Windows only: jide-oss's
 * styled label asks whether it is the look and feel in use, which needs the class to exist. It is
 * never in use here (not supported on this platform).
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
    @Override
    public boolean isSupportedLookAndFeel() {
        return false;
    }

    /** Whether mnemonics are hidden until Alt is pressed: as Windows does. */
    public static boolean isMnemonicHidden() {
        // Fixed here; the JDK's changes as Alt is pressed and released.
        return true;
    }
}
