/*
 * Measures elapsed time from System.nanoTime readings, which can only be compared within one JVM.
 */
package com.mathworks.matlabserver.common.util;

public class TimingUtil {

    public static long startTiming() {
        return System.nanoTime();
    }
    public static long getElapsedTimeInMillis(final long startTime) {
        // Integer division truncates, e.g. 1999999 ns gives 1 ms.
        return (System.nanoTime() - startTime)/1000000l;
    }
    
    public static long getElapsedTimeInNanos(final long startTime) {
        return System.nanoTime() - startTime;
    }
}
