/*
 * Stand-in for the host's sign-in service client (not rebuilt here): signs out. Nobody signs in here, so there is
 * nothing to forget.
 */
package com.mathworks.widgets.login;

public class LogOut {
    public void logOutMWA() {
    }
}
