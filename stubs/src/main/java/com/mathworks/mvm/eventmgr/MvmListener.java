/*
 * Stand-in for the host engine's listener of one kind of engine event.
 */
package com.mathworks.mvm.eventmgr;

public interface MvmListener<T> {
    void mvmChanged(T event);
}
