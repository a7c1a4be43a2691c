/*
 * Stand-in for the host's file browser API: how an action's code ended.
 */
package com.mathworks.matlab.api.explorer;

public enum Status {
    COMPLETED, FAILED
}
