/*
 * Stand-in for the host's sign-in service client (not rebuilt here): how a sign-in workflow ended.
 */
package com.mathworks.widgets.login;

public enum CompletionStatus {
    SUCCEEDED,
    CANCELLED,
    FAILED
}
