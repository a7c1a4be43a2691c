/*
 * Tells the login workflow that a display is available and supplies the MATLAB desktop invoker
 * component for its UI.
 */
package com.mathworks.addons.login;

import com.mathworks.addons.util.MatlabDesktopUtils;
import com.mathworks.widgets.login.ValidationConsumer;

import java.awt.Component;

final class BrowserLoginValidationConsumer implements ValidationConsumer {
    public boolean hasDisplay() {
        return true;
    }

    public Component getInvoker() {
        return MatlabDesktopUtils.getInvoker();
    }
}
