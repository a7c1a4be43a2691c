package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Results of a command that are shown to the user: the output, the warnings and notes gathered
 * while it ran, and a description of what was done.
 */
public interface DisplayableResults extends MDCSCommandResults {

    /**
     * @return the output of the command, empty when there is none.
     */
    String getOutputForDisplay();

    /**
     * @return the warnings and notes of the run, or null.
     */
    WarningAndNoteInfo getWarnings();

    /**
     * @return the description of what the command did, shown when verbose.
     */
    String getPostRunDescription();
}
