/*
 * Contract for a resource that can be released and asked whether it has been released.
 */
package com.mathworks.toolbox.parallel.util.resourcemanagement;

public interface Disposable {
    boolean isDisposed();
    void dispose();
}
