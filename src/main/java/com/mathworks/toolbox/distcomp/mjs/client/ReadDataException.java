/*
 * Signals that a work unit's large data item could not be read, carrying only the underlying
 * cause.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * A large data item of a work unit could not be read.
 */
public class ReadDataException extends MJSException {

    private static final long serialVersionUID = 1L;

    public ReadDataException(final Throwable cause) {
        super(cause);
    }
}
