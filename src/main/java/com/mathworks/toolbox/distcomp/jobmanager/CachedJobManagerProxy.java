package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.storage.Cache;
import com.mathworks.toolbox.distcomp.storage.LRUCache;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Proxy subclass to JobManagerProxy, but instances of this class will not
 * actualy disconnect from the proxied JobManagerLocal until the VM exits.
 *
 * <p>
 * This is required because we are storing JobManagerProxy objects in a cache
 * and re-using them.
 */
public class CachedJobManagerProxy extends ForwardingJobManagerProxy {
    /**
     * At most ten managers are held, keyed by lookup URL and manager name. The cache stores the
     * raw JobManagerLocal, and each fetch wraps and tests it again.
     */
    private static final int CACHE_SIZE = 10;
    private static final Cache<JobManagerAddress, JobManagerLocal> CACHE =
            new LRUCache<JobManagerAddress, JobManagerLocal>(CACHE_SIZE);

    /**
     * Static, so at most one shutdown hook is added per VM, however many proxies exist.
     */
    private final static AtomicBoolean SHUTDOWN_HOOK_ADDED = new AtomicBoolean(false);

    /** Private constructor */
    private CachedJobManagerProxy(final JobManagerLocal proxiedObject) {
        super(proxiedObject);
    }

    /**
     * Get a list of JobManagerProxy objects for the given URL and name - if
     * all of the contents of the cache are invalid will use the accessor
     * factory to access JobManager objects.
     */
    public static List<TestedJobManager> create(
                     final String jobManagerLookupURL,
                     final String jobManagerName,
                     final ServiceAccessor.AccessorFactory accessorFactory)
                                    throws DistcompException, AccessorException {
        TestedJobManager jobManager = null;
        // The cache is read here only when both URL and name are non-empty. Otherwise every call
        // goes straight to the accessor.
        if (jobManagerLookupURL != null && jobManagerName != null &&
            !jobManagerLookupURL.isEmpty() && !jobManagerName.isEmpty()) {
            final JobManagerAddress address =
                        new JobManagerAddress(jobManagerLookupURL, jobManagerName);

            // Hold the cache lock while fetching and testing the cached manager
            try (Cache.CacheToken<JobManagerAddress> token = CACHE.lock(address)) {
                // A cached manager that fails its tests is removed by the helper while this lock
                // is still held.
                jobManager = getAndTestJobManagerFromCache(token);
            }
        }

        final List<TestedJobManager> result = new ArrayList<TestedJobManager>();

        // A cached manager is returned alone only if it passes. Otherwise the list is whatever the
        // accessor finds, which may be several managers or none.
        if (jobManager != null && jobManager.isOk()) {
            result.add(jobManager);
        } else {
            final List<TestedJobManager> managersFromAccessor =
                    getJobManagersFromAccessor(jobManagerLookupURL, jobManagerName,
                                               accessorFactory.getAccessor());
            result.addAll(managersFromAccessor);
        }

        return result;
    }

    private static List<TestedJobManager> getJobManagersFromAccessor(
                                                  final String jobManagerLookupURL,
                                                  final String jobManagerName,
                                                  final Accessor accessor)
                                   throws DistcompException, AccessorException {
        final List<TestedJobManager> managers = new ArrayList<TestedJobManager>();
        // Every returned object must be a JobManagerLocal, or the cast below throws
        // ClassCastException.
        final Object[] jobManagers = accessor.getJobManagers(jobManagerName);
        for (Object newManager : jobManagers) {
            managers.add(getOrReplaceCachedProxy((JobManagerLocal) newManager, jobManagerLookupURL));
        }

        return managers;
    }

    private static TestedJobManager getOrReplaceCachedProxy(final JobManagerLocal newJobManager,
                                                            final String jobManagerLookupURL) {

        final JobManagerAddress cacheKey = createCacheKey(jobManagerLookupURL, newJobManager);

        TestedJobManager result = null;

        // Need to hold the lock until the return here to avoid an existing manager
        // being returned by another thread before the validation tests are complete
        try (Cache.CacheToken<JobManagerAddress> token = CACHE.lock(cacheKey)) {
            result = getAndTestJobManagerFromCache(token);

            // A cached entry that fails was already removed, so a new proxy is built and tested in
            // its place.
            if (result == null || !result.isOk()) {
                PackageInfo.LOGGER.log(Level.FINEST, "No cached proxy, or proxy failed tests for " +
                                       cacheKey.toString() + " testing and caching new proxy.");

                // This proxy is returned even if it fails its tests. Callers have to check isOk
                // themselves.
                result = TestedJobManagerProxy.create(new CachedJobManagerProxy(newJobManager));

                // Only cache a job manager that passes both the version and communication tests.
                if (result.isVersionOk()) {
                    if (result.isOneWayCommunicationOk() && result.isTwoWayCommunicationOk()) {
                        PackageInfo.LOGGER.log(Level.FINE, "New job manager: " + newJobManager.toString() +
                                               " passed communication tests, putting in cache.");
                        // The raw manager is cached rather than the tested wrapper, so each later
                        // fetch tests it again.
                        CACHE.put(cacheKey, newJobManager);
                    } else {
                        PackageInfo.LOGGER.log(Level.WARNING, "New job manager: " + newJobManager.toString() +
                                               " failed communication tests, not putting in cache.");
                    }
                }
            }
        }

        return result;
    }

    private static TestedJobManager getAndTestJobManagerFromCache(final Cache.CacheToken<JobManagerAddress> token) {
        TestedJobManager jobManager = null;

        final JobManagerLocal cachedJobManager =  CACHE.get(token);
        if (cachedJobManager != null) {
            // A new wrapper and new tests run on every cache hit, all while the key's lock is
            // held.
            jobManager = TestedJobManagerProxy.create(new CachedJobManagerProxy(cachedJobManager));

            if (!jobManager.isOk()) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "JobManagerProxy test failed for: " + token.getKey() + ", removing from cache.");
                CACHE.remove(token);
           }
        }

        return jobManager;
    }

    /**
     * Create the key to be used for the cache for this job manager.
     *
     * @param jobManagerLookupURL the lookup URL to identify the jobmanager
     *        - prefer this over jobManager.getLookupURL() since that may
     *        point directly to the jobmanager.
     * @param jobManager the job manager to cache
     *
     * @return the cache key - the lookup URL and job manager name
     */
    private static JobManagerAddress createCacheKey(final String jobManagerLookupURL,
                                                    final JobManagerLocal jobManager) {
        final String lookupURL;
        // When no URL is given, the key uses the manager's own lookup URL. create never reads the
        // cache in that case, but this method can still store entries under that key.
        if (jobManagerLookupURL != null && !jobManagerLookupURL.isEmpty()) {
            lookupURL = jobManagerLookupURL;
        } else {
            lookupURL = jobManager.getLookupURL();
        }
        final String managerName = jobManager.getName();
        final JobManagerAddress result = new JobManagerAddress(lookupURL, managerName);
        return result;
    }

    /*
     * We don't want to dispose of a job manager proxy object until the VM is shutting down,
     * so make this method a no-op here.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void addShutdownHookForCurrentMCR() {
        // Every instance funnels into one static registration, so repeated calls add no further
        // hooks.
        addShutdownHookOnce();
    }

    /*
     * Using a boolean here means that this method is effectively thread-safe
     * since whoever changes the boolean from false to true (through the
     * atomic boolean method) gets to set up the method.  Any other thread
     * that reaches this point will see that the boolean has already been set
     * to true, so can move on.
     */
    private static void addShutdownHookOnce() {
        if (!SHUTDOWN_HOOK_ADDED.getAndSet(true)) {
            // The hook disposes only what is in the cache at shutdown. Managers evicted earlier
            // are not disposed by it.
            final JobManagerProxyDisposer runnable = new JobManagerProxyDisposer(CACHE);
            final Thread t = new Thread(runnable);
            MCRShutdownHandler.addShutdownHookForCurrentMCR(t);
        }
    }

    /**
     * Thread to be run at shutdown to dispose of the job manager proxy object
     * contained in the cache.
     */
    private static class JobManagerProxyDisposer implements Runnable {
        private final Cache<JobManagerAddress, JobManagerLocal> fCache;

        /**
         * Construct the thread to tidy up CachedJobManagerProxy objects.
         *
         * @param cache the cache containing jobmanager objects for which we need to call dispose.
         */
        JobManagerProxyDisposer(final Cache<JobManagerAddress, JobManagerLocal> cache) {
            fCache = cache;
        }

        /**
         * {@inheritDoc}
         */
        public void run() {
            // removeAll also empties the cache, so a manager is not disposed twice by this hook.
            for (JobManagerLocal manager : fCache.removeAll()) {
                // This calls dispose on the raw manager, not on the no-op dispose of the wrapper.
                manager.dispose();
            }
        }
    }
}
