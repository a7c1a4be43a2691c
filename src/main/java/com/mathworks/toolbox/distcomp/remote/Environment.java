package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class to represent the execution environment that remote commands should be executed with.
 */
public final class Environment implements Serializable {

    private static final long serialVersionUID = -5125168502245585920L;

    private final Map<String, String> fMap;
    private final boolean fClearBeforeSetting;

    /**
     * Creates a new Environment with a copy of the specified map.
     *
     * @param map            The map to store as the environment map.
     * @param clearBeforeSet {@code true} if the existing environment should be cleared before
     *                       setting any new environment variables; {@code false} otherwise.
     */
    public Environment(final LinkedHashMap<String, String> map, final boolean clearBeforeSet) {
        // The map is copied and then wrapped. Later changes to the caller's map do not show, and
        // keySet cannot modify it. LinkedHashMap keeps the caller's insertion order.
        fMap = Collections.unmodifiableMap(new LinkedHashMap<String, String>(map));
        fClearBeforeSetting = clearBeforeSet;
    }

    public Set<String> keySet() {
        return fMap.keySet();
    }

    public String get(final String key) {
        return fMap.get(key);
    }

    public boolean clearBeforeSetting() {
        return fClearBeforeSetting;
    }

    @Override
    public String toString() {
        return fMap.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Environment that = (Environment) o;

        if (fClearBeforeSetting != that.fClearBeforeSetting) {
            return false;
        }

        // Map equality ignores order, so the same entries in different orders are equal.
        if (!fMap.equals(that.fMap)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = fMap.hashCode();
        // For example, a map hash of 10 gives 311 with clearing and 310 without.
        result = 31 * result + (fClearBeforeSetting ? 1 : 0);
        return result;
    }

}
