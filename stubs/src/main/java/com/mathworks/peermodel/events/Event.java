/*
 * Stand-in for the host's peer model (the data model that the host keeps in step with browser
 * clients): an event, with its type and data.
 */
package com.mathworks.peermodel.events;

import java.util.Map;

public class Event {
    private final String fType;
    private final Map<String, Object> fData;
    private final Object fOriginator;

    public Event(String type, Map<String, Object> data) {
        this(type, data, null);
    }

    /** An event that a client originated; null: a change made by the host's side. */
    public Event(String type, Map<String, Object> data, Object originator) {
        fType = type;
        fData = data;
        fOriginator = originator;
    }

    public Object getOriginator() {
        return fOriginator;
    }

    public Map<String, Object> getData() {
        return fData;
    }
}
