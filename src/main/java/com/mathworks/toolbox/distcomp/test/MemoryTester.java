/*
 * A timer task that, on each run, reads current heap usage and adds up the collection counts of
 * every garbage collector. It logs them at level FIVE as used, committed, max and count, for
 * example "heap memory log: 1000, 2000, 4000, 7".
 */
package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;
import java.util.TimerTask;

/**
 * Periodically report memory usage, when available.
 */
public class MemoryTester extends TimerTask {

    private final MemoryMXBean fMemoryBean = ManagementFactory.getMemoryMXBean();
    /**
     * The collector beans are fetched once, when the task is built, and reused on every run.
     */
    private final List<GarbageCollectorMXBean> fGCBeans = ManagementFactory.getGarbageCollectorMXBeans();
    private static final String LOG_STRING = "heap memory log";

    @Override
    public void run() {

        MemoryUsage heapUsage = fMemoryBean.getHeapMemoryUsage();

        long gcCount = 0;
        for(GarbageCollectorMXBean gcb : fGCBeans) {
            // The counts are cumulative since JVM start, so the logged total only grows between
            // runs.
            gcCount += gcb.getCollectionCount();
        }

        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               LOG_STRING + ": " + heapUsage.getUsed() + ", " + heapUsage.getCommitted() + ", "
                               + heapUsage.getMax() + ", " + gcCount);
    }

}
