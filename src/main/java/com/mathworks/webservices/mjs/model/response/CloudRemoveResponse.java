/*
 * Abstract base of the job and queue remove answers, holding the removed uuids.
 */
package com.mathworks.webservices.mjs.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The uuids of the records removed.
 */
public abstract class CloudRemoveResponse {
    private List<String> removedUuids;

    /**
     * Creates an empty list on first access, so removing nothing gives an empty list, never null.
     */
    public List<String> getRemovedUuids() {
        if (removedUuids == null) {
            removedUuids = new ArrayList<>();
        }
        return removedUuids;
    }

    public void setRemovedUuids(List<String> removedUuids) {
        this.removedUuids = removedUuids;
    }
}
