/*
 * Static helpers that turn the native side's modifier flags into AWT InputEvent masks and its key
 * codes into KeyEvent virtual key codes.
 */
package com.mathworks.hg.peer.utils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Converts the modifier bits and key codes that the figure's native side uses to Java's.
 * Modifier bits: 1 shift, 2 control, 4 alt, 8 meta. Key codes are character codes: letters and
 * digits, 8 backspace, 9 tab, 13 return, 27 escape, 32 space, 127 delete, 28 to 31 the arrows
 * left, right, up and down.
 */
public final class UIJ_Conversion
{
    private UIJ_Conversion()
    {
    }

    /**
     * Each bit is tested on its own, so flags combine: 3 gives SHIFT_MASK | CTRL_MASK. Bits above
     * 8 are ignored.
     */
    public static int umods_to_jmods(int umods)
    {
        int jmods = 0;
        if ((umods & 1) != 0)
        {
            jmods |= InputEvent.SHIFT_MASK;
        }
        if ((umods & 2) != 0)
        {
            jmods |= InputEvent.CTRL_MASK;
        }
        if ((umods & 4) != 0)
        {
            jmods |= InputEvent.ALT_MASK;
        }
        if ((umods & 8) != 0)
        {
            jmods |= InputEvent.META_MASK;
        }
        return jmods;
    }

    public static int ukey_to_jkey(int ukey)
    {
        if (ukey >= 'a' && ukey <= 'z')
        {
            // Lower case maps onto VK_A to VK_Z, whose values equal the upper-case character
            // codes, so 'b' (98) gives VK_B (66).
            return KeyEvent.VK_A + (ukey - 'a');
        }
        if ((ukey >= 'A' && ukey <= 'Z') || (ukey >= '0' && ukey <= '9'))
        {
            // Upper-case letters and digits pass through unchanged, because VK_A to VK_Z and VK_0
            // to VK_9 have the same values as those characters.
            return ukey;
        }
        switch (ukey)
        {
            case 8: return KeyEvent.VK_BACK_SPACE;
            case 9: return KeyEvent.VK_TAB;
            case 13: return KeyEvent.VK_ENTER;
            case 27: return KeyEvent.VK_ESCAPE;
            case 32: return KeyEvent.VK_SPACE;
            case 127: return KeyEvent.VK_DELETE;
            case 28: return KeyEvent.VK_LEFT;
            case 29: return KeyEvent.VK_RIGHT;
            case 30: return KeyEvent.VK_UP;
            case 31: return KeyEvent.VK_DOWN;
            // Any other code, including other punctuation, gives VK_UNDEFINED.
            default: return KeyEvent.VK_UNDEFINED;
        }
    }
}
