/*
 * Immutable pair of a corruption level and a message for one piece of job information that could
 * not be provided; toString gives, for example, CANNOT_PROVIDE_TYPE: 'text'.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

public class JobCorruptionInfo {
    private final JobCorruptionLevel fLevel;
    private final String fMessage;

    public JobCorruptionInfo(JobCorruptionLevel level, String message) {
        fLevel = level;
        fMessage = message;
    }

    public JobCorruptionLevel getLevel() {
        return fLevel;
    }

    public String getMessage() {
        return fMessage;
    }

    @Override
    public String toString() {
        return String.format("%s: '%s'", fLevel, fMessage);
    }
}
