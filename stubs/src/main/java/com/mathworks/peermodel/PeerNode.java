/*
 * Stand-in for the host's peer model: a node of the model, with an id, properties and children.
 * Changes are told to the node's listeners at once, in this process; no client is kept
 * in step. A client's side is played by addChild and dispatchPeerEvent.
 */
package com.mathworks.peermodel;

import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerNodeEvent;
import com.mathworks.peermodel.events.PeerNodeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerNode {
    private final String fId = UUID.randomUUID().toString();
    private final Map<String, Object> fProperties = new ConcurrentHashMap<String, Object>();
    private final List<PeerNode> fChildren = new CopyOnWriteArrayList<PeerNode>();
    private final List<PeerNodeListener> fListeners = new CopyOnWriteArrayList<PeerNodeListener>();
    private final Map<String, List<Observer>> fEventListeners = new ConcurrentHashMap<String, List<Observer>>();
    private final Map<String, List<Observer>> fPeerEventListeners = new ConcurrentHashMap<String, List<Observer>>();

    PeerNode(String type, Map<String, Object> properties) {
        fProperties.putAll(properties);
    }

    public String getId() {
        return fId;
    }

    public Object getProperty(String name) {
        return fProperties.get(name);
    }

    public void setProperty(String name, Object value) {
        fProperties.put(name, value);
        fireEvent("propertySet", name, value);
    }

    public void unsetProperty(String name) {
        fProperties.remove(name);
        fireEvent("propertyUnset", name, null);
    }

    public PeerNode addChild(String type) {
        return addChild(type, Collections.<String, Object>emptyMap());
    }

    public PeerNode addChild(String type, Map<String, Object> properties) {
        PeerNode child = new PeerNode(type, properties);
        fChildren.add(child);
        PeerNodeEvent event = new PeerNodeEvent("childAdded", Collections.<String, Object>singletonMap("child", child));
        for (PeerNodeListener listener : fListeners) {
            listener.childAdded(event);
        }
        return child;
    }

    /** Destroys the node's children, then the node. */
    public void destroy() {
        for (PeerNode child : fChildren) {
            child.destroy();
        }
        fChildren.clear();
        PeerNodeEvent event = new PeerNodeEvent("destroyed", Collections.<String, Object>singletonMap("node", this));
        for (PeerNodeListener listener : fListeners) {
            listener.destroyed(event);
        }
    }

    public void addPeerNodeListener(PeerNodeListener listener) {
        fListeners.add(listener);
    }

    /** Listens to the node's events of a type ("propertySet", "propertyUnset"). */
    public void addEventListener(String type, Observer observer) {
        fEventListeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<Observer>()).add(observer);
    }

    /** Tells a change made here (no client is its originator) to the node's event listeners. */
    private void fireEvent(String type, String name, Object value) {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("key", name);
        data.put("newValue", value);
        for (Observer observer : fEventListeners.getOrDefault(type, Collections.<Observer>emptyList())) {
            observer.handle(new Event(type, data, null));
        }
    }

    /** Listens to the peer events whose data has this "type". */
    public void addPeerEventListener(String type, Observer observer) {
        fPeerEventListeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<Observer>()).add(observer);
    }

    /** A peer event from a client: its data's "type" says who listens. */
    public void dispatchPeerEvent(Map<String, Object> data) {
        String type = (String) data.get("type");
        for (Observer observer : fPeerEventListeners.getOrDefault(type, Collections.<Observer>emptyList())) {
            observer.handle(new Event("peerEvent", data));
        }
    }
}
