/*
 * Service states read from sc query output. fromScQueryOutput tests the text against one pattern
 * per state and returns the first match, NOT_INSTALLED for FAILED 1060 text, and otherwise
 * UNKNOWN.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import java.util.regex.Pattern;

public enum WindowsServiceState
{
    UNKNOWN,
    NOT_INSTALLED,
    STOPPED,
    START_PENDING,
    STOP_PENDING,
    RUNNING;

    /**
     * The leading and trailing .* with DOTALL let matches() find the pattern anywhere in
     * multi-line output. A line such as "STATE : 4 RUNNING" matches, because whitespace is
     * required around the colon and between the number and the name.
     */
    private static final Pattern STOPPED_REGEX = Pattern.compile(".*\\s+:\\s+1\\s+STOPPED.*", Pattern.DOTALL);
    private static final Pattern START_PENDING_REGEX = Pattern.compile(".*\\s+:\\s+2\\s+START_PENDING.*", Pattern.DOTALL);
    private static final Pattern STOP_PENDING_REGEX = Pattern.compile(".*\\s+:\\s+3\\s+STOP_PENDING.*", Pattern.DOTALL);
    private static final Pattern RUNNING_REGEX = Pattern.compile(".*\\s+:\\s+4\\s+RUNNING.*", Pattern.DOTALL);
    /**
     * Matched as literal text, not through the resource bundle that WindowsServiceControl uses.
     */
    private static final Pattern FAILED_DOES_NOT_EXIST_REGEX = Pattern.compile(".*FAILED 1060.*", Pattern.DOTALL);

    boolean isStoppingOrStopped()
    {
        return (this == STOP_PENDING || this == STOPPED);
    }

    boolean isStartingOrRunning()
    {
        return (this == START_PENDING || this == RUNNING);
    }

    /**
     * Checked in the order STOPPED, START_PENDING, STOP_PENDING, RUNNING, so text holding several
     * state lines maps to the first state in that order.
     */
    static WindowsServiceState fromScQueryOutput(final String output)
    {
        if (STOPPED_REGEX.matcher(output).matches())
        {
            return STOPPED;
        }
        else if (START_PENDING_REGEX.matcher(output).matches())
        {
            return START_PENDING;
        }
        else if (STOP_PENDING_REGEX.matcher(output).matches())
        {
            return STOP_PENDING;
        }
        else if (RUNNING_REGEX.matcher(output).matches())
        {
            return RUNNING;
        }
        else if (FAILED_DOES_NOT_EXIST_REGEX.matcher(output).matches())
        {
            return NOT_INSTALLED;
        }

        return UNKNOWN;
    }
}
