/*
 * Holds one volatile flag, so a write from MATLAB's quit listener is seen by every waiting thread
 * without locking.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.eval;

/**
 * Process-wide state of evaluation. Once the worker is finished (MATLAB exits), requests that
 * wait for MATLAB without a timeout stop waiting.
 */
public final class EvalFlags {
    public static volatile boolean finished = false;

    private EvalFlags() {
    }
}
