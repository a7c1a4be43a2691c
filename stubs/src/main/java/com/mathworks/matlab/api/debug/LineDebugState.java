/*
 * Stand-in for the host debugger's marks of a code line: where execution stopped, a line further
 * down the call stack, and a stop after the line (on leaving it).
 */
package com.mathworks.matlab.api.debug;

public enum LineDebugState {
    TOP_OF_STACK, IN_STACK, EXITING_STACK
}
