/*
 * Unchecked exception carrying only a message taken from the cause of a failed execution. The
 * wrapException overloads choose that cause, preferring the ordinary Java cause and falling back
 * to getMvmCause, and a stack trace is captured only in debug mode.
 */
package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.mvm.exec.MvmExecutionException;

import java.util.concurrent.ExecutionException;

public class MatlabFailureException extends RuntimeException {

    public MatlabFailureException(final String message) {
        super(message);
    }

    public static MatlabFailureException wrapException(final MvmExecutionException e) {
        if (e.getCause() != null) {
            return new MatlabFailureException(e.getCause().getMessage());
        } else {
            // Reached only when there is no ordinary Java cause.
            return new MatlabFailureException(e.getMvmCause().getMessage());
        }
    }

    public static MatlabFailureException wrapException(final ExecutionException execEx) {
        if (execEx instanceof MvmExecutionException) {
            return wrapException((MvmExecutionException) execEx);
        } else {
            // Takes only the cause's message; the wrapper's own message and its cause chain are
            // not kept.
            return new MatlabFailureException(execEx.getCause().getMessage());
        }
    }

    /**
     * Returning this without filling skips capturing the stack, so outside debug mode the
     * exception carries an empty trace.
     */
    @Override
    public Throwable fillInStackTrace() {
        if (TaskUtils.isMdceDebug()) {
            return super.fillInStackTrace();
        } else {
            return this;
        }
    }
}
