/*
 * Stand-in for the host's factory of language engine instances: this process has one engine, the
 * engine of the current context.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.context.MvmContext;

public final class MvmFactory {

    private MvmFactory() {
    }

    public static MVM getCurrentMVM() {
        return MvmContext.get();
    }
}
