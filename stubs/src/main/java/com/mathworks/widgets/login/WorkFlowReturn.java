/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the end of a sign-in workflow.
 */
package com.mathworks.widgets.login;

public class WorkFlowReturn {
    private final CompletionStatus completionStatus;
    private final LoginResponse loginResponse;
    private final FailureType failureType;

    public WorkFlowReturn(CompletionStatus completionStatus, LoginResponse loginResponse) {
        this.completionStatus = completionStatus;
        this.loginResponse = loginResponse;
        this.failureType = null;
    }

    public WorkFlowReturn(FailureType failureType) {
        this.completionStatus = CompletionStatus.FAILED;
        this.loginResponse = null;
        this.failureType = failureType;
    }

    public CompletionStatus getCompletionStatus() {
        return completionStatus;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public FailureType getFailureType() {
        return failureType;
    }
}
