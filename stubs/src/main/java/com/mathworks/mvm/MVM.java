/*
 * Stand-in for the host's language engine instance: it hands requests to its executor.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.exec.MvmExecutor;

public final class MVM {

    private final MvmExecutor fExecutor = new MvmExecutor();

    MVM() {
    }

    public MvmExecutor getExecutor() {
        return fExecutor;
    }
}
