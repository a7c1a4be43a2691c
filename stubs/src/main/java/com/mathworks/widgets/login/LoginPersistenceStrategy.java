/*
 * Stand-in for the host's sign-in service client (not rebuilt here): where the last sign-in is kept.
 */
package com.mathworks.widgets.login;

public interface LoginPersistenceStrategy {
    String readLoginToken();

    String readMwaUserName();
}
