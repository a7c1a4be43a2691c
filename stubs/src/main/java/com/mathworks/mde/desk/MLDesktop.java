/*
 * Stand-in for the host's desktop: the MATLAB desktop, which is the one desktop of the desktop
 * services.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTFrame;

public final class MLDesktop {
    private static final MLDesktop INSTANCE = new MLDesktop();

    private MLDesktop() {
    }

    public static MLDesktop getInstance() {
        return INSTANCE;
    }

    public DTFrame getMainFrame() {
        return MatlabDesktopServices.getDesktop().getMainFrame();
    }
}
