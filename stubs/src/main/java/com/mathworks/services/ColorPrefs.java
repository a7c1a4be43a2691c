/*
 * Stand-in for the host's color preferences: the desktop's default colors by preference name; a
 * name it does not know is shown in the text color.
 */
package com.mathworks.services;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public final class ColorPrefs {
    private static final Map<String, Color> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("ColorsText", Color.BLACK);
        DEFAULTS.put("ColorsBackground", Color.WHITE);
        DEFAULTS.put("Colors_M_Keywords", new Color(0, 0, 255));
        DEFAULTS.put("Colors_M_Strings", new Color(160, 32, 240));
        DEFAULTS.put("Colors_M_Comments", new Color(34, 139, 34));
        DEFAULTS.put("Colors_M_Errors", new Color(230, 0, 0));
        DEFAULTS.put("Colors_M_Warnings", new Color(255, 100, 0));
        DEFAULTS.put("Colors_HTML_HTMLLinks", new Color(0, 0, 255));
    }

    private ColorPrefs() {
    }

    public static Color getColorPref(String name) {
        return DEFAULTS.getOrDefault(name, DEFAULTS.get("ColorsText"));
    }
}
