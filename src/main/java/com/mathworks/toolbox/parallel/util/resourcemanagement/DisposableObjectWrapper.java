package com.mathworks.toolbox.parallel.util.resourcemanagement;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** This class provides a "wrapper" object that holds a reference to an underlying
 * Disposable resource. It offers thread-safe behaviour, reference counting, and protection against acts that
 * might compromise the integrity of the underlying resource, for example multiple calls to dispose. */
public class DisposableObjectWrapper<T extends Disposable> implements Disposable {
    private final T fResource;
    private final AtomicInteger fSharedReferenceCounter;
    private final AtomicBoolean fThisWrapperDisposed = new AtomicBoolean(false);

    /** Initialises this wrapper with one active reference.*/
    public DisposableObjectWrapper(final T resource) {
        fResource = resource;
        fSharedReferenceCounter = new AtomicInteger(1);
    }

    /**
     * Wrappers made by duplicate share one counter, so the resource outlives each wrapper until
     * the last is disposed.
     */
    private DisposableObjectWrapper(final T resource, final AtomicInteger sharedReferenceCounter) {
        fResource = resource;
        fSharedReferenceCounter = sharedReferenceCounter;
    }

    /** Adds a new reference to this wrapper. Initially, calling this DisposableObjectWrapper<T> constructor
     * indicates one active reference. Creating a new reference increases this to two active references,
     * but it is up to the caller to ensure that it keeps a reference to the returned object.*/
    public DisposableObjectWrapper<T> duplicate() {
        final int numRefs = fSharedReferenceCounter.incrementAndGet();
        assert numRefs > 1;
        // This also runs with assertions off. A result of 1 means the count was 0, so the resource
        // has already been disposed.
        if (numRefs <= 1) {
            throw new IllegalStateException();
        }
        return new DisposableObjectWrapper<>(fResource, fSharedReferenceCounter);
    }

    public T getResource() {
        if (fThisWrapperDisposed.get()) {
            throw new IllegalStateException();
        }
        assert fSharedReferenceCounter.get() >= 0;
        return fResource;
    }

    @Override
    public boolean isDisposed() {
        return fThisWrapperDisposed.get();
    }

    /** Marks this wrapper as disposed and releases its reference; the resource is disposed with the last one.*/
    @Override
    public void dispose() {
        // The flag lets each wrapper decrement the shared count at most once, even if dispose is
        // called again.
        final boolean success = fThisWrapperDisposed.compareAndSet(false, true);
        assert success;
        // Only destroy the underlying resource if we are the first to dispose this wrapper and we are the last
        // reference.
        if (success) {
            final int numRefs = fSharedReferenceCounter.decrementAndGet();
            // For example, the original plus one duplicate gives 2. Only the second dispose
            // reaches 0 and releases the resource.
            if (numRefs == 0) {
                fResource.dispose();
            }
        }
    }

    @Override
    public String toString() {
        return "DisposableObjectWrapper{" +
            "fResource=" + fResource +
            ", fSharedReferenceCounter=" + fSharedReferenceCounter +
            '}';
    }
}
