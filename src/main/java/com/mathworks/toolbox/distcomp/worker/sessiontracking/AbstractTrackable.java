/*
 * Holds the identity of a tracked worker or task: a type tag, a UUID and a string property map
 * that starts empty. Equality and hash code are built from all three, and equals also requires the
 * exact same runtime class.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Abstract base class for {@link Trackable} that stores UUID and type and
 * provides default implementations for {@link Object#equals(Object)} and
 * {@link Object#hashCode()}.
 */
public abstract class AbstractTrackable implements Trackable {

    private final TrackableType fType;
    private final UUID fUUID;
    /**
     * getProperties returns this map itself, so entries callers add change the results of equals,
     * hashCode and toString.
     */
    private final Map<String, String> fProperties = new HashMap<String, String>();

    protected AbstractTrackable(TrackableType trackableType, UUID uuid) {
        fType = trackableType;
        fUUID = uuid;
    }

    @Override
    public UUID getUUID() {
        return fUUID;
    }

    @Override
    public Map<String, String> getProperties() {
        return fProperties;
    }

    @Override
    public TrackableType getType() {
        return fType;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps a WorkerTrackable and a
        // TaskTrackable with the same UUID unequal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AbstractTrackable that = (AbstractTrackable) obj;
        if (fType != that.fType) {
            return false;
        }
        if (!fUUID.equals(that.fUUID)) {
            return false;
        }
        if (!fProperties.equals(that.fProperties)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = fType.hashCode();
        result = 31 * result + fUUID.hashCode();
        result = 31 * result + fProperties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return String.format("%s %s : %s", getType(), getUUID(), getProperties());
    }
}
