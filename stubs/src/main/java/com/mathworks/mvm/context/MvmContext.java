/*
 * Stand-in for the host's engine of the current context: this process has one engine.
 */
package com.mathworks.mvm.context;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

public final class MvmContext {

    private MvmContext() {
    }

    public static MVM get() {
        return MvmFactory.getCurrentMVM();
    }
}
