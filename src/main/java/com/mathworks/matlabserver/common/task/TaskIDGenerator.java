/*
 * Hands out task IDs from a per-JVM counter that starts at zero.
 */
package com.mathworks.matlabserver.common.task;

final class TaskIDGenerator
{
    private static final long DEFAULTID = 0L;

    private static volatile long sIDCounter = DEFAULTID;

    /*
     *  IDs may be requested by more than one thread, so their generation is synchronized.
     */
    static synchronized String getUniqueTaskID()
    {
        // Post-increment returns the old value, so the first call yields "0" and the next yields
        // "1".
        return Long.toString(sIDCounter++);
    }
}
