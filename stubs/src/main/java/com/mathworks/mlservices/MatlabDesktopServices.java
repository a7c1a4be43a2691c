/*
 * Stand-in for the host's desktop services: hands out the one desktop.
 */
package com.mathworks.mlservices;

import com.mathworks.widgets.desk.Desktop;

public final class MatlabDesktopServices {
    private static final Desktop DESKTOP = new Desktop();

    private MatlabDesktopServices() {
    }

    public static Desktop getDesktop() {
        return DESKTOP;
    }
}
