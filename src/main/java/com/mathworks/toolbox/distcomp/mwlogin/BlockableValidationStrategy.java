package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.widgets.login.ValidationStrategy;
import com.mathworks.widgets.login.WorkFlowReturn;

/**
 * Lets a caller thread block for the login workflow's result instead of receiving it only through
 * the workFlowComplete callback.
 */
public interface BlockableValidationStrategy extends ValidationStrategy {

    /**
     * This call should block until the workflow is complete.
     * @see ValidationStrategy#workFlowComplete
     * @see #getWorkFlowReturn
     */
    public void awaitComplete() throws InterruptedException;

    /**
     * Gets the return value from the login validation workflow
     * @see ValidationStrategy#workFlowComplete
     * @see #awaitComplete
     * @return The login workflow return
     */
    public WorkFlowReturn getWorkFlowReturn();
    
}
