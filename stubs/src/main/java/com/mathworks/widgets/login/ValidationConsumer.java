/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the part of the program a sign-in is for.
 */
package com.mathworks.widgets.login;

import java.awt.Component;

public interface ValidationConsumer extends LoginDialogConsumer {
    boolean hasDisplay();

    Component getInvoker();
}
