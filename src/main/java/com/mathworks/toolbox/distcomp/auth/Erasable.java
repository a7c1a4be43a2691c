/*
 * Wraps a single array so that whoever holds it can clear it in place.
 */
package com.mathworks.toolbox.distcomp.auth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A secret (a password as characters, a key as bytes) that its holder overwrites as soon as it
 * is no longer needed.
 *
 * @param <T> char[] or byte[]
 */
public final class Erasable<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as given, not copied: get returns this same array, so erase clears it for every
     * holder, including the one that passed it in.
     */
    private final T fValue;

    public Erasable(final T value) {
        fValue = value;
    }

    public T get() {
        return fValue;
    }

    /** Overwrites the secret with zeros. */
    public void erase() {
        // Any other type, or null, is left as it is.
        if (fValue instanceof char[]) {
            Arrays.fill((char[]) fValue, '\0');
        } else if (fValue instanceof byte[]) {
            Arrays.fill((byte[]) fValue, (byte) 0);
        }
    }
}
