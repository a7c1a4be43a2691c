package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.Map;
import java.util.UUID;

/**
 * Interface for objects capable of being tracked.
 */
public interface Trackable {

    /**
     * @return UUID for the trackable object.
     */
    UUID getUUID();

    /**
     * @return Properties map.
     */
    Map<String, String> getProperties();

    /**
     * @return The type of this trackable.
     */
    TrackableType getType();
}
