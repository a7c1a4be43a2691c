/*
 * Runs the interactive authentication workflow synchronously and turns its outcome into an
 * AddonsLoginResponse. startWorkflow starts the workflow, blocks on the strategy until it reports
 * completion, and stores the return and its status. getAddonsLoginResponseObject must be called
 * after startWorkflow, because it reads those stored fields.
 */
package com.mathworks.addons.login;

import com.mathworks.widgets.login.AuthenticationAndAssociationWorkFlow;
import com.mathworks.widgets.login.CompletionStatus;
import com.mathworks.widgets.login.LoginResponse;
import com.mathworks.widgets.login.WorkFlowReturn;

final class AddonsLoginValidation {
    private BlockingValidationStrategy validationStrategy = null;
    private AuthenticationAndAssociationWorkFlow workFlow = null;
    private CompletionStatus completionStatus = null;
    private WorkFlowReturn workFlowReturn = null;

    AddonsLoginValidation() {
        validationStrategy = new AddonsLoginValidationStrategy();
        workFlow = new AuthenticationAndAssociationWorkFlow(validationStrategy);
    }

    CompletionStatus startWorkflow() {
        workFlow.startWorkFlow();
        try {
            // Blocks until the strategy's workFlowComplete releases its semaphore. If the wait is
            // interrupted, the workflow is cancelled and the return is still read from the
            // strategy.
            validationStrategy.awaitComplete();
        } catch (InterruptedException ignore) {
            workFlow.cancelWorkFlow();
        }
        workFlowReturn = validationStrategy.getWorkFlowReturn();
        completionStatus = workFlowReturn.getCompletionStatus();
        return completionStatus;
    }

    AddonsLoginResponse getAddonsLoginResponseObject() {
        // Only SUCCEEDED yields a response carrying the user name and token; every other status
        // gives a not-logged-in response.
        if (completionStatus.equals(CompletionStatus.SUCCEEDED)) {
            LoginResponse loginResponse = workFlowReturn.getLoginResponse();
            String mwaUserName = loginResponse.getMwaUserName();
            String token = loginResponse.getToken();
            return new DefaultAddonsLoginResponse(mwaUserName, token);
        }
        return new NotLoggedInAddonsLoginResponse();
    }

    BlockingValidationStrategy getValidationStrategy() {
        return this.validationStrategy;
    }
}
