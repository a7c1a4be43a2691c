/*
 * Abstract base for job and task failures: subclasses pick the kind, and the cause-taking
 * constructor keeps an underlying exception attached.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * A job or task that can't do what was asked of it.
 */
public abstract class WorkUnitException extends MJSException {

    private static final long serialVersionUID = 1L;

    public WorkUnitException() {
    }

    public WorkUnitException(final Throwable cause) {
        super(cause);
    }
}
