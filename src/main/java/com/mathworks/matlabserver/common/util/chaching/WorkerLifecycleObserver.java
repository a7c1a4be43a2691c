/*
 * Callback an observer implements to drop its cached worker data.
 */
package com.mathworks.matlabserver.common.util.chaching;

public interface WorkerLifecycleObserver {
    public void invalidateCache();
}
