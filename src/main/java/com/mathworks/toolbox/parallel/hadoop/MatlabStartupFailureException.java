/*
 * Runtime exception whose message is a message id and which carries extra string details; its
 * stack trace is captured only in debug mode.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class MatlabStartupFailureException extends RuntimeException {
    private final String[] fOtherDetails;

    public MatlabStartupFailureException(String theErrorMessageId, String ... theOtherDetails) {
        super(theErrorMessageId);
        // Cloned so later writes to the caller's array do not change the stored details.
        fOtherDetails = theOtherDetails.clone();
    }

    public MatlabStartupFailureException(String theErrorMessageId, Throwable theCause, String ... theOtherDetails) {
        super(theErrorMessageId, theCause);
        fOtherDetails = theOtherDetails.clone();
    }

    /**
     * The order is message id, then theExtraInputs, then stored details: with details {"a"},
     * getMessageInputs("b") gives [id, "b", "a"].
     */
    public List<String> getMessageInputs(String ... theExtraInputs) {
        List<String> inputs = new ArrayList<String>();
        inputs.add(this.getMessage());

        for (String extraInput : theExtraInputs) {
            inputs.add(extraInput);
        }
        for (String otherDetail : fOtherDetails) {
            inputs.add(otherDetail);
        }
        return inputs;
    }

    /**
     * Returning this without calling super skips capturing the stack, which is the costly part of
     * building an exception.
     */
    @Override
    public Throwable fillInStackTrace() {
        // Remove the stack, unless MDCE_DEBUG is true
        return TaskUtils.isMdceDebug() ? super.fillInStackTrace() : this;
    }
}
