/*
 * An atomic flag ensures that repeated calls register MATLAB's quit listener only once; the
 * listener does nothing but set EvalFlags.finished.
 */
package com.mathworks.matlabserver.workercommon.worker.execution;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.EvalFlags;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Installs, once per process, the worker's listener of MATLAB's execution: when MATLAB quits, the
 * worker is finished and requests that wait for MATLAB without a timeout stop waiting.
 */
public final class ExecutionListenerInstaller {

    private static final AtomicBoolean installed = new AtomicBoolean(false);

    private ExecutionListenerInstaller() {
    }

    public static void install() {
        // compareAndSet lets exactly one caller through, even among concurrent ones; every later
        // call returns without doing anything.
        if (installed.compareAndSet(false, true)) {
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    EvalFlags.finished = true;
                }
            });
        }
    }
}
