/*
 * Stand-in for the host engine's cancelled evaluation.
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.CancellationException;

public class MvmCancellationException extends CancellationException {

    private static final long serialVersionUID = 1L;

    private final MvmInterruptedException fMvmCause;

    public MvmCancellationException(final MvmInterruptedException mvmCause) {
        super(mvmCause.getMessage());
        fMvmCause = mvmCause;
    }

    public MvmInterruptedException getMvmCause() {
        return fMvmCause;
    }
}
