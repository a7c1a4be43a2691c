/*
 * Contract for a unit of engine-thread work whose result is collected later.
 */
package com.mathworks.appmanagement;

/**
 * Work done on the engine's thread: go() starts it and get() waits for its result, rethrowing its
 * failure.
 */
interface AppManagementMatlabWorker<V> {
    void go();

    V get() throws Exception;
}
