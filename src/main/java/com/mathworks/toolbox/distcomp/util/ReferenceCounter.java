/*
 * Keeps the handles in an identity set. addHandle() registers a handle, and freeHandle() removes
 * one; when the last handle goes, the resource is marked freed and the FreeFctor is called. Both
 * methods lock on this object, but the free call itself runs outside the lock.
 */
package com.mathworks.toolbox.distcomp.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Counts the handles that share a resource and frees the resource when the last handle is
 * freed.
 *
 * @param <T> the type of the resource
 * @param <H> the type of the handles
 */
public final class ReferenceCounter<T, H> {

    private final T fResource;
    private final FreeFctor<T> fFreeFctor;
    /**
     * The set compares by identity, so two equal but distinct handles count separately, while
     * adding the same handle twice counts once.
     */
    private final Set<H> fHandles = Collections.newSetFromMap(new IdentityHashMap<H, Boolean>());
    private boolean fFreed = false;

    public ReferenceCounter(final T resource, final FreeFctor<T> freeFctor) {
        fResource = resource;
        fFreeFctor = freeFctor;
    }

    public synchronized void addHandle(final H handle) {
        if (fFreed) {
            // Once the resource has been freed, no handle can be added.
            throw new IllegalStateException("The resource has already been freed.");
        }
        fHandles.add(handle);
    }

    /**
     * Forgets the handle; the resource is freed when no handle is left.
     */
    public void freeHandle(final H handle) {
        synchronized (this) {
            // With handles a and b, freeing a leaves b and returns. Freeing b empties the set and
            // frees the resource. Freeing an unknown handle, or freeing b a second time, returns
            // without doing anything.
            if (!fHandles.remove(handle) || !fHandles.isEmpty()) {
                return;
            }
            fFreed = true;
        }
        // This runs outside the lock, so a slow free does not block other callers. The set is
        // empty and addHandle() now throws, so this line is reached at most once.
        fFreeFctor.free(fResource);
    }
}
