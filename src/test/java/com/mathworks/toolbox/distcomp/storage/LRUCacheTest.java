/*
 * Checks LRUCache with room for two entries in two ways. The first test shows that reading an
 * entry protects it from eviction. The second shows that lockAllKeys, called on another thread,
 * waits while a token for one key is open and goes on once that token is closed.
 */
package com.mathworks.toolbox.distcomp.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The cache under the job manager's work unit cache and its cached proxies: least recently used
 * entries go first, and all keys are held only when no single key is.
 */
public class LRUCacheTest {

    @Test
    public void theLeastRecentlyUsedEntryIsDropped() {
        final Cache<String, Integer> cache = new LRUCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading "a" makes "b" the least recently used entry, so putting "c" into the full
        // two-entry cache evicts "b" and keeps "a" and "c".
        cache.get("a");
        cache.put("c", 3);
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(1), cache.get("a"));
        // removeAll hands back the two entries left, "a" and "c", and leaves the cache empty.
        assertEquals(2, cache.removeAll().size());
        assertEquals(0, cache.size());
    }

    @Test(timeout = 10000)
    public void allKeysWaitForAHeldKey() throws Exception {
        final Cache<String, Integer> cache = new LRUCache<>(2);
        final CountDownLatch allLocked = new CountDownLatch(1);
        final Cache.CacheToken<String> token = cache.lock("a");
        final Thread other = new Thread(() -> {
            cache.lockAllKeys();
            allLocked.countDown();
            cache.unlockAllKeys();
        });
        other.start();
        // This 200 ms wait must time out, because the token taken on "a" still holds that key and
        // blocks lockAllKeys.
        assertFalse(allLocked.await(200, TimeUnit.MILLISECONDS));
        cache.put(token, 1);
        token.close();
        // Closing the token releases "a", so the token no longer counts as valid for this cache
        // and the waiting thread can lock every key.
        assertFalse(token.isValidKeyForCache(cache));
        assertTrue(allLocked.await(5, TimeUnit.SECONDS));
    }
}
