/*
 * Stand-in for the host's services: the engine finished a command of the command window; its raw
 * status (prompt, code block and execution status as the engine encodes them).
 */
package com.mathworks.mlservices;

import javax.swing.event.ChangeEvent;

public class MLExecutionEvent extends ChangeEvent {
    private final int rawStatus;

    public MLExecutionEvent(Object source, int rawStatus) {
        super(source);
        this.rawStatus = rawStatus;
    }

    public int getRawStatus() {
        return rawStatus;
    }
}
