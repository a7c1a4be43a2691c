/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the end of a sign-in workflow.
 */
package com.mathworks.widgets.login;

public class WorkFlowReturn {
    private final CompletionStatus completionStatus;
    private final LoginResponse loginResponse;

    public WorkFlowReturn(CompletionStatus completionStatus, LoginResponse loginResponse) {
        this.completionStatus = completionStatus;
        this.loginResponse = loginResponse;
    }

    public CompletionStatus getCompletionStatus() {
        return completionStatus;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }
}
