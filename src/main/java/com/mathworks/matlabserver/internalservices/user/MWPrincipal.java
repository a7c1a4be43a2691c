/*
 * Abstract base for named principals with a mutable string property map. Equality and hash depend
 * only on the name and the concrete class, so properties never take part.
 */
package com.mathworks.matlabserver.internalservices.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user or a group, known by its name, with named string properties.
 */
public abstract class MWPrincipal implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;
    /**
     * The reference is final but the contents are mutable, and each principal starts with its own
     * empty map.
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    protected MWPrincipal(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getProperty(final String key) {
        return properties.get(key);
    }

    public void setProperty(final String key, final String value) {
        // HashMap.put replaces any earlier value for the key, and a key never set reads back as
        // null from getProperty.
        properties.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MWPrincipal that = (MWPrincipal) o;

        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
