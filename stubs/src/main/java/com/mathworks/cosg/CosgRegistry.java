/*
 * Stand-in for the host's Cosg registry: the message types that the host's Cosg handlers take,
 * each with its request and response data class. The host registers its handlers; no handler is
 * registered here, so every lookup misses.
 */
package com.mathworks.cosg;

import java.util.Collections;
import java.util.Map;

public final class CosgRegistry {

    private final Map<String, Class<?>[]> handlers = Collections.emptyMap();

    CosgRegistry() {
    }

    public boolean hasMessageHandler(final String messageType) {
        return handlers.containsKey(messageType);
    }

    public Class<?> getRequestClass(final String messageType) {
        return hasMessageHandler(messageType) ? handlers.get(messageType)[0] : null;
    }

    public Class<?> getResponseClass(final String messageType) {
        return hasMessageHandler(messageType) ? handlers.get(messageType)[1] : null;
    }
}
