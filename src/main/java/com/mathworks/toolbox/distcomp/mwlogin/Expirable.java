package com.mathworks.toolbox.distcomp.mwlogin;

/**
 * Holder whose value can be cleared on demand. After expiry getValue returns null.
 */
public interface Expirable<V> {
    /**
     * Gets the current value, which could be {@code null} if no value
     * exists or it has expired.
     * @return The current value
     */
    V getValue();
    /**
     * Immediately expire the current value
     */
    void expireNow();
}
