/*
 * Stand-in for the host's factory of language engine instances: this process has one engine.
 */
package com.mathworks.mvm;

public final class MvmFactory {

    private static MVM sCurrentMVM;

    private MvmFactory() {
    }

    public static synchronized MVM getCurrentMVM() {
        if (sCurrentMVM == null) {
            sCurrentMVM = new MVM();
        }
        return sCurrentMVM;
    }
}
