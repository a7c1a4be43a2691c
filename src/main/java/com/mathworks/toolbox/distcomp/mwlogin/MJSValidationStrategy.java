package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.mde.login.AbstractMatlabValidationStrategy;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;
import com.mathworks.widgets.login.ValidationCriteria;
import com.mathworks.widgets.login.WorkFlowReturn;

/**
 * Validation strategy whose workflow result can be awaited by the caller.
 */
public class MJSValidationStrategy
    extends AbstractMatlabValidationStrategy
    implements BlockableValidationStrategy {

    private WorkFlowReturn fWorkFlowReturn;
    /**
     * Raised once by workFlowComplete and never reset, so an instance serves one workflow run.
     * Later awaits return at once with the first result.
     */
    private SignalingAtomicBoolean fComplete = new SignalingAtomicBoolean(false);
    private boolean fForceAuth = false;
    
    public MJSValidationStrategy(boolean forceAuth) {
        fForceAuth = forceAuth;
    }

    /**
     * @see BlockableValidationStrategy#awaitComplete
     */
    public void awaitComplete() throws InterruptedException {
        this.fComplete.awaitTrue();
    }

    /**
     * @see BlockableValidationStrategy#getWorkFlowReturn
     */
    public WorkFlowReturn getWorkFlowReturn() {
        // Null until workFlowComplete has run.
        return fWorkFlowReturn;
    }

    /**
     * Returns true if the saved authentication information should be cleared
     * and re-authenticated.
     */
    public boolean forceNewAuthentication() {
        return fForceAuth;
    }

    /**
     * Stores the workflow result and signals that the workflow is complete.
     */
    public void workFlowComplete(WorkFlowReturn workFlowReturn) {
        // The result is stored before the flag is raised, so it is already set when awaitComplete
        // returns.
        this.fWorkFlowReturn = workFlowReturn;
        this.fComplete.set(true);
    }

    /**
     * The client string identifying this product to the login workflow.
     */
    public String getClientString() {
        return "MDPCT";
    }

    /**
     * The validation criteria used by the login workflow.
     */
    public String getValidationCriteria() {
        return ValidationCriteria.NINETY_DAY.getLabel();
    }
}
