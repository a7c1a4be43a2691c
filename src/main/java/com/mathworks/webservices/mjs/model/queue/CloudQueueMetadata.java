/*
 * Names a queue by uuid; CloudQueueRemoveRequest also uses it as a criterion.
 */
package com.mathworks.webservices.mjs.model.queue;

/**
 * A queue of the service, by its uuid.
 */
public class CloudQueueMetadata {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
