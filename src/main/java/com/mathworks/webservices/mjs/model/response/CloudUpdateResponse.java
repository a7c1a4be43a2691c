/*
 * Adds the uuids of successfully updated records to the per-record error list of the vectorized
 * base. Subclasses such as the task update answer inherit both lists.
 */
package com.mathworks.webservices.mjs.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The uuids of the records updated, and the errors of those that were not.
 */
public abstract class CloudUpdateResponse extends CloudVectorizedResponse {
    private List<String> updatedUuids;

    public List<String> getUpdatedUuids() {
        // Lazily creates an empty list, so an answer that named no updated records still yields a
        // usable list.
        if (updatedUuids == null) {
            updatedUuids = new ArrayList<>();
        }
        return updatedUuids;
    }

    public void setUpdatedUuids(List<String> updatedUuids) {
        this.updatedUuids = updatedUuids;
    }
}
