/*
 * An XML-bound answer to job creation; it lists the uuids that were created, while failures come
 * from the vectorized parent.
 */
package com.mathworks.webservices.mjs.model.response;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the jobs created, and the errors of those that were not.
 */
@XmlRootElement
public class CloudJobCreateResponse extends CloudVectorizedResponse {
    private List<String> createdUuids;

    /**
     * Creates an empty list on first access, so callers never get null even when no job was
     * created.
     */
    public List<String> getCreatedUuids() {
        if (createdUuids == null) {
            createdUuids = new ArrayList<>();
        }
        return createdUuids;
    }

    public void setCreatedUuids(List<String> createdUuids) {
        this.createdUuids = createdUuids;
    }
}
