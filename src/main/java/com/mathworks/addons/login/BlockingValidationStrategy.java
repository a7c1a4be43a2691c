/*
 * A validation strategy whose caller can wait for the workflow to finish and then read its return.
 */
package com.mathworks.addons.login;

import com.mathworks.widgets.login.ValidationStrategy;
import com.mathworks.widgets.login.WorkFlowReturn;

public interface BlockingValidationStrategy extends ValidationStrategy {
    void awaitComplete() throws InterruptedException;

    WorkFlowReturn getWorkFlowReturn();
}
