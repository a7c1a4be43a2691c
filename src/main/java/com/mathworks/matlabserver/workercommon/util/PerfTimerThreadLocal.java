/*
 * A thread's first get() creates its timer, so no two threads share one.
 */
package com.mathworks.matlabserver.workercommon.util;

/**
 * Gives each thread its own {@link PerfTimer}.
 */
public class PerfTimerThreadLocal extends ThreadLocal<PerfTimer> {
    @Override
    protected PerfTimer initialValue() {
        return new PerfTimer();
    }
}
