/*
 * Registers observers and notifies all of them to invalidate worker caches.
 */
package com.mathworks.matlabserver.common.util.chaching;

public interface WorkerLifecycleNotifier {
    void registerCacheInvalidationObserver(WorkerLifecycleObserver observer);

    void notifyCacheInvalidationObservers();
}
