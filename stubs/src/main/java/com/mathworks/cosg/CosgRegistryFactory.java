/*
 * Stand-in for the host's Cosg registry factory: hands out the one registry of Cosg message
 * handlers of this process.
 */
package com.mathworks.cosg;

public final class CosgRegistryFactory {

    private static final CosgRegistry REGISTRY = new CosgRegistry();

    private CosgRegistryFactory() {
    }

    public static CosgRegistry getRegistry() {
        return REGISTRY;
    }
}
