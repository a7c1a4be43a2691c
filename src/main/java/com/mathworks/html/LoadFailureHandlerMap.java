/*
 * A table of load-failure handlers, one per failure kind. Subclasses fill it through putHandler,
 * and callers look handlers up with getHandler.
 */
package com.mathworks.html;

import java.util.EnumMap;
import java.util.Map;

/**
 * The handler for each kind of load failure; a kind without one has a null handler.
 */
public class LoadFailureHandlerMap {
    private final Map<LoadFailure, LoadFailureHandler> fHandlers =
        new EnumMap<LoadFailure, LoadFailureHandler>(LoadFailure.class);

    public LoadFailureHandler getHandler(LoadFailure failure) {
        return fHandlers.get(failure);
    }

    protected void putHandler(LoadFailure failure, LoadFailureHandler handler) {
        fHandlers.put(failure, handler);
    }

    /**
     * Returns the live map rather than a copy, so package code that changes the result also
     * changes this object.
     */
    Map<LoadFailure, LoadFailureHandler> getHandlers() {
        return fHandlers;
    }
}
