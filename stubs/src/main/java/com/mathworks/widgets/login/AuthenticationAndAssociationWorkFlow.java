/*
 * Stand-in for the host's sign-in service client (not rebuilt here): runs one sign-in through the strategy and
 * reports its end to the strategy.
 */
package com.mathworks.widgets.login;

public class AuthenticationAndAssociationWorkFlow {
    private final ValidationStrategy strategy;

    public AuthenticationAndAssociationWorkFlow(ValidationStrategy strategy) {
        this.strategy = strategy;
    }

    public void startWorkFlow() {
        strategy.doAuthentication(response -> strategy.workFlowComplete(new WorkFlowReturn(
                response == null ? CompletionStatus.CANCELLED : CompletionStatus.SUCCEEDED, response)));
    }

    public void cancelWorkFlow() {
        strategy.workFlowComplete(new WorkFlowReturn(CompletionStatus.CANCELLED, null));
    }
}
