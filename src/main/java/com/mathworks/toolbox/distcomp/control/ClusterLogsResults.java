package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Simple class to return results of ClusterLogs MDCSCommand.
 */
public final class ClusterLogsResults implements DisplayableResults {

    private static final long serialVersionUID = 1L;

    /**
     * @return The results of the call formatted for display.
     */
    public String getOutputForDisplay() {
        return fOutput;
    }

    /** {@inheritDoc} */
    public WarningAndNoteInfo getWarnings() {
        // No warnings are ever reported; callers get null, not an empty object.
        return null;
    }

    /**
     * @return A user-friendly message describing the outcome.
     */
    public String getPostRunDescription() {
        return fPostDescription;
    }

    /**
     * Create a new instance for a successful level getting.
     *
     * @return A new instance of {@code MDCSCommandResults}.
     */
    public static MDCSCommandResults create(final int theLogLevel) {
        // The display output is the bare number, for example level 4 gives "4". The localized
        // sentence goes only to the post-run description.
        final String theOutput = String.valueOf(theLogLevel);
        final String thePostDescription = (new CurrentLogLevelMessage(theLogLevel)).getLocalizedMessage();
        return new ClusterLogsResults(theOutput, thePostDescription);
    }

    /**
     * Create a new instance for a successful location getting.
     *
     * @return A new instance of {@code MDCSCommandResults}.
     */
    public static MDCSCommandResults create(final String theLogLocation) {
        final String thePostDescription = (new CurrentLogLocationMessage(theLogLocation)).getLocalizedMessage();
        // ClusterLogsCommand passes null here when the log directory property is unset, and that
        // value is stored as the output unchanged.
        return new ClusterLogsResults(theLogLocation, thePostDescription);
    }
    /**
     * Construct a new instance of {@code MDCSCommandResults}.
     *
     * @param theOutput    The output from MJS to display.
     * @param postDescription String to describe the command and the results.
     */
    private ClusterLogsResults(final String theOutput, final String postDescription) {
        fOutput           = theOutput;
        fPostDescription  = postDescription;
    }

    /**
     * Both values are set once in the constructor, and nothing in this class changes them
     * afterwards.
     */
    private final String  fOutput;
    private       String  fPostDescription;

     /**
     * This is the base class for all messages about the current log level.
     */
    private abstract static class CurrentLogMessage extends ControlMessage {
    }
    
    /**
     * This message applies to the case of getting the log level.
     */
    private static final class CurrentLogLevelMessage extends CurrentLogMessage {

        private final BaseMsgID fBaseMsgID;

        CurrentLogLevelMessage(final int theLogLevel) {
            // The message takes the level as text, for example 3 becomes "3".
            fBaseMsgID = new mjs.CurrentLogLevel(Integer.toString(theLogLevel));
        }

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }


    /**
     * This message applies to the case of getting the log location.
     */
    private static final class CurrentLogLocationMessage extends CurrentLogMessage {

        private final BaseMsgID fBaseMsgID;

        CurrentLogLocationMessage(final String theLogLocation) {
            fBaseMsgID = new mjs.CurrentLogLocation(theLogLocation);
        }
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

}
