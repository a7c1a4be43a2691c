/*
 * Kinds of job information that may be unavailable, each with the resource key of its message.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

public enum JobCorruptionLevel {
    CANNOT_PROVIDE_DESCRIPTION(1, "jobmonitor.item.description"),
    CANNOT_PROVIDE_TYPE(1 << 1, "jobmonitor.item.type"),
    CANNOT_PROVIDE_ERRORED_TASK_INFORMATION(1 << 2, "jobmonitor.item.tasks"),
    CANNOT_PROVIDE_PROPERTIES(1 << 3, "jobmonitor.item.properties");

    private final int fCorruptionLevel;
    private final String fMessageKey;

    /**
     * Levels are distinct powers of two (1, 2, 4, 8), so several can be OR-ed into one int without
     * their bits overlapping.
     */
    private JobCorruptionLevel(int corruptionLevel, String messageKey) {
        fCorruptionLevel = corruptionLevel;
        fMessageKey = messageKey;
    }

    public int value() {
        return fCorruptionLevel;
    }

    public String getMessageKey() {
        return fMessageKey;
    }
}
