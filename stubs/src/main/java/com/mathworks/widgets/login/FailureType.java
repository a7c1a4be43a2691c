/*
 * Stand-in for the host's sign-in service client (not rebuilt here): why a sign-in workflow failed.
 */
package com.mathworks.widgets.login;

public enum FailureType {
    AUTHENTICATION_FAILURE,
    NOT_SUPPORTED
}
