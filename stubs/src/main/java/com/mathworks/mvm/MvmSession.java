/*
 * Stand-in for the host's session of language engines, which a process opens before it makes
 * engines of its own and closes when it ends. It holds no state here.
 */
package com.mathworks.mvm;

public final class MvmSession {

    /** How the session is opened. */
    public static final class SessionOptions {
        /** Whether this process runs no engine of its own. */
        public boolean fDisableLocalMVM = false;
    }

    private MvmSession() {
    }

    public static MvmSession createSession(final SessionOptions options) {
        return new MvmSession();
    }

    public void close() {
    }
}
