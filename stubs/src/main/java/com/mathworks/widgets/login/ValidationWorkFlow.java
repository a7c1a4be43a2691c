/*
 * Stand-in for the host's sign-in service client (not rebuilt here): runs one validation of the
 * stored sign-in through the strategy and reports its end to the strategy. The sign-in dialog
 * needs a display: without one the workflow fails as not supported.
 */
package com.mathworks.widgets.login;

import java.awt.GraphicsEnvironment;

public class ValidationWorkFlow {
    private final ValidationStrategy strategy;

    public ValidationWorkFlow(ValidationStrategy strategy) {
        this.strategy = strategy;
    }

    public void startWorkFlow() {
        if (GraphicsEnvironment.isHeadless()) {
            strategy.workFlowComplete(new WorkFlowReturn(FailureType.NOT_SUPPORTED));
            return;
        }
        strategy.doAuthentication(response -> strategy.workFlowComplete(new WorkFlowReturn(
                response == null ? CompletionStatus.CANCELLED : CompletionStatus.SUCCEEDED, response)));
    }

    public void cancelWorkFlow() {
        strategy.workFlowComplete(new WorkFlowReturn(CompletionStatus.CANCELLED, null));
    }
}
