/*
 * Wraps the metadata list returned by a task query as a bindable root element. The getter never
 * returns null, so an answer with no matches reads as an empty list.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The metadata of the tasks that matched.
 */
@XmlRootElement
public class CloudTaskMetadataReadResponse {
    private List<CloudTaskMetadata> cloudTaskMetadata;

    public List<CloudTaskMetadata> getCloudTaskMetadata() {
        // Creates the list on first access and keeps it, so later additions land in the same
        // instance the next getter call returns.
        if (cloudTaskMetadata == null) {
            cloudTaskMetadata = new ArrayList<>();
        }
        return cloudTaskMetadata;
    }

    public void setCloudTaskMetadata(List<CloudTaskMetadata> cloudTaskMetadata) {
        this.cloudTaskMetadata = cloudTaskMetadata;
    }
}
