/*
 * Subclass of IOException that carries only a message, so callers that already handle socket
 * IOExceptions also catch these failures.
 */
package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.io.IOException;

/**
 * Thrown by the native layer when shared memory cannot be created, locked or removed.
 */
public class InterprocessException extends IOException {

    private static final long serialVersionUID = 1L;

    public InterprocessException(String message) {
        super(message);
    }
}
