package com.mathworks.toolbox.distcomp.storage;

import java.util.List;

/**
 * Keys are locked one at a time through tokens or all at once. The token-based calls act on the
 * key the token was issued for.
 */
public interface Cache<K, V> {

    /**
     * Every call must be matched by unlockAllKeys, in a finally block, as the callers in this
     * package do.
     */
    void lockAllKeys();
    
    void unlockAllKeys();
    
    CacheToken<K> lock(K key);    
        
    V put(K key, V value);
    V put(CacheToken<K> transaction, V value);
       
    V get(K key);
    V get(CacheToken<K> transaction);
        
    V remove(K key);
    V remove(CacheToken<K> transaction);
    
    void clear();
    int size();
	List<V> removeAll();
        
    public interface CacheToken<X> extends AutoCloseable {
    	public boolean isValidKeyForCache(final Cache cache);
    	public X getKey();
        
        /**
         * Declared without a checked exception so that tokens can be closed in try-with-resources
         * without extra handling.
         */
        @Override
        public void close();
    }
    
    
}
