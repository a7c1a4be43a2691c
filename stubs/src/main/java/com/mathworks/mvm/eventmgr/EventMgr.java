/*
 * Stand-in for the host engine's event manager, where listeners register for a kind of engine
 * event. The engine stand-in raises no events (no prompts, sink text or typo suggestions), so a
 * listener is never told.
 */
package com.mathworks.mvm.eventmgr;

public class EventMgr {

    public <T> void addMvmListener(final MvmListener<T> listener, final Class<T> eventType) {
    }
}
