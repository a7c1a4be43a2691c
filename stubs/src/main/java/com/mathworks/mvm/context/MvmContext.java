/*
 * Stand-in for the host's engine of the current context: this process has one engine, and the
 * context is that engine.
 */
package com.mathworks.mvm.context;

import com.mathworks.mvm.MVM;

public final class MvmContext extends MVM {

    private static final MvmContext CONTEXT = new MvmContext();

    private MvmContext() {
    }

    public static MvmContext get() {
        return CONTEXT;
    }
}
