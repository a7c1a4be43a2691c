/*
 * Pairs the metadata of every task the service created with the per-record errors from the
 * vectorized base. A caller reads both lists to learn which records of one request succeeded.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The metadata of the tasks created, and the errors of those that were not.
 */
@XmlRootElement
public class CloudTaskCreateResponse extends CloudVectorizedResponse {
    private List<CloudTaskMetadata> createdTaskMetadata;

    public List<CloudTaskMetadata> getCreatedTaskMetadata() {
        // Replaces a missing list with an empty one, so callers and the binder can add without a
        // null check; after setCreatedTaskMetadata(null) the next call makes a fresh list.
        if (createdTaskMetadata == null) {
            createdTaskMetadata = new ArrayList<>();
        }
        return createdTaskMetadata;
    }

    public void setCreatedTaskMetadata(List<CloudTaskMetadata> createdTaskMetadata) {
        this.createdTaskMetadata = createdTaskMetadata;
    }
}
