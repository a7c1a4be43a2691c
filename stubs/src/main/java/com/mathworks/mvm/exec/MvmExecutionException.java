/*
 * Stand-in for the host engine's failed evaluation: either an error inside the engine (the
 * engine cause) or a Java exception (the cause).
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.ExecutionException;

public class MvmExecutionException extends ExecutionException {

    private static final long serialVersionUID = 1L;

    private final MvmException fMvmCause;

    public MvmExecutionException(final MvmException mvmCause) {
        super(mvmCause.getMessage(), null);
        fMvmCause = mvmCause;
    }

    public MvmExecutionException(final Throwable cause) {
        super(cause);
        fMvmCause = null;
    }

    public MvmException getMvmCause() {
        return fMvmCause;
    }
}
