/*
 * Stand-in for the host's peer model (the data model that the host keeps in step with browser
 * clients): an event, with its type and data.
 */
package com.mathworks.peermodel.events;

import java.util.Map;

public class Event {
    private final String fType;
    private final Map<String, Object> fData;

    public Event(String type, Map<String, Object> data) {
        fType = type;
        fData = data;
    }

    public String getType() {
        return fType;
    }

    public Map<String, Object> getData() {
        return fData;
    }
}
