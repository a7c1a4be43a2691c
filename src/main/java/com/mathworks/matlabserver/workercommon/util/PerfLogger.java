/*
 * Static front for per-thread timing: each call fetches the current thread's own PerfTimer from
 * the ThreadLocal, so start, step, end and report on one thread never see another thread's
 * timings.
 */
package com.mathworks.matlabserver.workercommon.util;

public class PerfLogger {
    private static ThreadLocal timers = new PerfTimerThreadLocal();

    public static void start ( String message ) {
        PerfTimer timer = (PerfTimer) timers.get();
        timer.start( message );
    }

    public static void step ( String message ) {
        PerfTimer timer = (PerfTimer) timers.get();
        timer.step( message );
    }

    public static void end ( String message ) {
        PerfTimer timer = (PerfTimer) timers.get();
        timer.end( message );
    }

    public static String report ( int thresholdMs ) {
        PerfTimer timer = (PerfTimer) timers.get();

        // the full report is used only when the total time exceeds the threshold
        String totals;
        // The test is strictly greater: with a threshold of 100 ms, a total of 100 gives the short
        // report and 101 the full one.
        if ( timer.getTotalTime() > thresholdMs ) {
            totals = timer.getFullReport();
        } else {
            totals = timer.getShortReport();
        }
        return totals;
    }

}
