/*
 * Called by ReferenceCounter, at most once, to free its resource.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * Frees a resource once nothing uses it any more.
 */
public interface FreeFctor<T> {
    void free(T resource);
}
