/*
 * Stand-in for the host's peer model: the model of one channel, with its root node. Setting the
 * root tells the "rootSet" listeners.
 */
package com.mathworks.peermodel;

import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerModelManager {
    private final Map<String, List<Observer>> fListeners = new ConcurrentHashMap<String, List<Observer>>();
    private volatile PeerNode fRoot;

    PeerModelManager(String channel) {
    }

    /** Whether changes are to be kept in step with the clients of the channel: no client is here. */
    public void setSyncEnabled(boolean syncEnabled) {
    }

    public PeerNode setRoot(String type) {
        fRoot = new PeerNode(type, Collections.<String, Object>emptyMap());
        Event event = new Event("rootSet", Collections.<String, Object>singletonMap("root", fRoot));
        for (Observer observer : fListeners.getOrDefault("rootSet", Collections.<Observer>emptyList())) {
            observer.handle(event);
        }
        return fRoot;
    }

    public boolean hasRoot() {
        return fRoot != null;
    }

    public PeerNode getRoot() {
        return fRoot;
    }

    public void addEventListener(String type, Observer observer) {
        fListeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<Observer>()).add(observer);
    }

    public void removeEventListener(String type, Observer observer) {
        fListeners.getOrDefault(type, Collections.<Observer>emptyList()).remove(observer);
    }
}
