/*
 * Request message that holds client properties in a string map. getType and the three type checks
 * read its "type" entry, and equality depends on the map alone.
 */
package com.mathworks.matlabserver.internalservices.client;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.HashMap;
import java.util.Map;

/**
 * Message that tells the server what kind of client sends the request: its properties, among them
 * the client "type".
 */
@ExposeClass(requiresAuthentication = false)
public class ClientTypeRequestMessageDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "type";
    public static final String MOBILE = "mobile";
    public static final String UPLOAD = "upload";
    public static final String TRAINING = "training";

    /**
     * Never null: it starts empty and setProperties swaps null for an empty map, so get, set,
     * equals and hashCode need no null checks.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * A null map leaves the request without properties.
     */
    public void setProperties(Map<String, String> properties) {
        // A non-null map is kept by reference, not copied, so later set calls write into the
        // caller's map.
        this.properties = properties != null ? properties : new HashMap<String, String>();
    }

    public String get(String key) {
        return properties.get(key);
    }

    public void set(String key, String value) {
        properties.put(key, value);
    }

    public String getType() {
        return get(TYPE);
    }

    public boolean isMobile() {
        // Case-insensitive, so a type of "Mobile" counts as mobile; with no type entry getType
        // returns null and all three checks give false.
        return MOBILE.equalsIgnoreCase(getType());
    }

    public boolean isUpload() {
        return UPLOAD.equalsIgnoreCase(getType());
    }

    public boolean isTraining() {
        return TRAINING.equalsIgnoreCase(getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientTypeRequestMessageDO that = (ClientTypeRequestMessageDO) o;

        // Only the properties take part: inherited message fields are ignored, and the getClass
        // test keeps subclasses unequal.
        return properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
