/*
 * Bounds a cache by size and guards it with per-key locks: a caller takes a key's token, reads or
 * writes that key through it, and closes it. A read-write lock over all keys lets one caller wait
 * out every open token and hold off new ones. Entries live in an access-ordered map that drops its
 * least recently used entry, and each map call is synchronized on that map, apart from the key
 * locks.
 */
package com.mathworks.toolbox.distcomp.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A cache of at most a given number of entries that drops the least recently used entry when a
 * new one would pass that number. A key is locked with {@link #lock}: the token that it returns
 * reads, fills or removes the key's entry while no other thread holds that key, and releases the
 * key when closed. {@link #lockAllKeys} waits until no key is held and holds all of them.
 */
public class LRUCache<K, V> implements Cache<K, V> {

    /**
     * The map is access-ordered, so even get reorders it; that is why get is synchronized just
     * like the writes.
     */
    private final Map<K, V> fEntries;
    /**
     * Holds one lock per key that is held or awaited; close removes a key's lock once nothing else
     * holds or waits for it.
     */
    private final Map<K, ReentrantLock> fKeyLocks = new ConcurrentHashMap<K, ReentrantLock>();
    /**
     * Each token holds the read side and lockAllKeys takes the write side, so lockAllKeys waits
     * for every token to close. A thread that still holds a token must not call lockAllKeys,
     * because a read lock cannot be upgraded to the write lock.
     */
    private final ReentrantReadWriteLock fAllKeysLock = new ReentrantReadWriteLock();

    public LRUCache(final int maxSize) {
        fEntries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
                // With maxSize 2, the steps put a, put b, get a, put c drop b, the entry least
                // recently read or written; the drop ignores key locks.
                return size() > maxSize;
            }
        };
    }

    @Override
    public void lockAllKeys() {
        fAllKeysLock.writeLock().lock();
    }

    @Override
    public void unlockAllKeys() {
        fAllKeysLock.writeLock().unlock();
    }

    @Override
    public CacheToken<K> lock(final K key) {
        fAllKeysLock.readLock().lock();
        ReentrantLock keyLock = fKeyLocks.computeIfAbsent(key, k -> new ReentrantLock());
        keyLock.lock();
        // A closing thread may remove this lock from fKeyLocks between computeIfAbsent and lock.
        // The loop therefore retries until the lock it holds is the one the map still has for the
        // key, so two threads never hold different locks for the same key.
        while (fKeyLocks.get(key) != keyLock) {
            keyLock.unlock();
            keyLock = fKeyLocks.computeIfAbsent(key, k -> new ReentrantLock());
            keyLock.lock();
        }
        return new Token(key, keyLock);
    }

    @Override
    public V put(final K key, final V value) {
        // Holds the key only for this call; a thread that already holds a token for the key
        // re-enters the same lock.
        try (CacheToken<K> token = lock(key)) {
            return put(token, value);
        }
    }

    @Override
    public V put(final CacheToken<K> token, final V value) {
        checkToken(token);
        synchronized (fEntries) {
            return fEntries.put(token.getKey(), value);
        }
    }

    @Override
    public V get(final K key) {
        try (CacheToken<K> token = lock(key)) {
            return get(token);
        }
    }

    @Override
    public V get(final CacheToken<K> token) {
        checkToken(token);
        synchronized (fEntries) {
            return fEntries.get(token.getKey());
        }
    }

    @Override
    public V remove(final K key) {
        try (CacheToken<K> token = lock(key)) {
            return remove(token);
        }
    }

    @Override
    public V remove(final CacheToken<K> token) {
        checkToken(token);
        synchronized (fEntries) {
            return fEntries.remove(token.getKey());
        }
    }

    @Override
    public void clear() {
        synchronized (fEntries) {
            fEntries.clear();
        }
    }

    @Override
    public int size() {
        synchronized (fEntries) {
            return fEntries.size();
        }
    }

    @Override
    public List<V> removeAll() {
        synchronized (fEntries) {
            // Values come in access order, least recently used first.
            final List<V> values = new ArrayList<V>(fEntries.values());
            fEntries.clear();
            return values;
        }
    }

    private void checkToken(final CacheToken<K> token) {
        // A closed token, or one from another cache, fails here.
        if (!token.isValidKeyForCache(this)) {
            throw new IllegalStateException("The token for key " + token.getKey() + " does not hold a key of this cache");
        }
    }

    private final class Token implements CacheToken<K> {
        private final K fKey;
        private final ReentrantLock fKeyLock;
        private boolean fOpen = true;

        Token(final K key, final ReentrantLock keyLock) {
            fKey = key;
            fKeyLock = keyLock;
        }

        @Override
        public boolean isValidKeyForCache(final Cache cache) {
            return fOpen && cache == LRUCache.this;
        }

        @Override
        public K getKey() {
            return fKey;
        }

        @Override
        public void close() {
            if (fOpen) {
                fOpen = false;
                // The lock's entry goes only on the thread's last hold with no thread waiting, and
                // remove(key, lock) leaves a newer lock for the key in place. The key lock is
                // released before the all-keys read lock, the reverse of the order lock takes
                // them.
                if (fKeyLock.getHoldCount() == 1 && !fKeyLock.hasQueuedThreads()) {
                    fKeyLocks.remove(fKey, fKeyLock);
                }
                fKeyLock.unlock();
                fAllKeysLock.readLock().unlock();
            }
        }
    }
}
