package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.widgets.login.ValidationConsumer;

import java.awt.Component;

/**
 * Gives the login workflow the component to parent its dialog on.
 */
public class LoginParentProvider implements ValidationConsumer {
    private final Component fParent;

    public LoginParentProvider(Component parent) {
        this.fParent = parent;
    }

    // This method tells the login workflow to expect a Dialog
    //  when showing the dialog to the end user.
    public boolean hasDisplay() {
        return true;
    }

    public Component getInvoker() {
        return this.fParent;
    }
}
