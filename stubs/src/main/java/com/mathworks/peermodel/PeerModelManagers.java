/*
 * Stand-in for the host's peer model: one model per channel on the server's side, and one per
 * channel for models that a client owns.
 */
package com.mathworks.peermodel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PeerModelManagers {
    private static final Map<String, PeerModelManager> SERVER = new ConcurrentHashMap<String, PeerModelManager>();
    private static final Map<String, PeerModelManager> CLIENT = new ConcurrentHashMap<String, PeerModelManager>();

    private static volatile Object sPeerModelBuilder;
    private static volatile Object sSynchronizer;

    private PeerModelManagers() {
    }

    /** What builds the managers' models; null when the peer model is not set up. */
    public static void setPeerModelBuilder(Object builder) {
        sPeerModelBuilder = builder;
    }

    /** What keeps the models in step with the clients' copies; null when the peer model is not set up. */
    public static void setSynchronizer(Object synchronizer) {
        sSynchronizer = synchronizer;
    }

    public static PeerModelManager getInstance(String channel) {
        return SERVER.computeIfAbsent(channel, PeerModelManager::new);
    }

    public static PeerModelManager getClientInstance(String channel) {
        return CLIENT.computeIfAbsent(channel, PeerModelManager::new);
    }
}
