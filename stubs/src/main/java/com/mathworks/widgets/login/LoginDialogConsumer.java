/*
 * Stand-in for the host's sign-in service client (not rebuilt here): what a sign-in dialog is
 * shown for: the component it is shown over.
 */
package com.mathworks.widgets.login;

import java.awt.Component;

public interface LoginDialogConsumer {
    Component getInvoker();
}
