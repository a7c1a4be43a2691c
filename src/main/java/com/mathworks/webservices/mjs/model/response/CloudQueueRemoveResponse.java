package com.mathworks.webservices.mjs.model.response;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the queues removed.
 */
@XmlRootElement
public class CloudQueueRemoveResponse {
    private List<String> removedUuids;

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
