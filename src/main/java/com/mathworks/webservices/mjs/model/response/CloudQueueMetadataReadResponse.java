/*
 * An XML-bound list of the user's queues, each given by its uuid.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.queue.CloudQueueMetadata;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The queues of the user.
 */
@XmlRootElement
public class CloudQueueMetadataReadResponse {
    private List<CloudQueueMetadata> cloudQueueMetadata;

    /**
     * Creates an empty list on first access, so a user without queues gets an empty list rather
     * than null.
     */
    public List<CloudQueueMetadata> getCloudQueueMetadata() {
        if (cloudQueueMetadata == null) {
            cloudQueueMetadata = new ArrayList<>();
        }
        return cloudQueueMetadata;
    }

    public void setCloudQueueMetadata(List<CloudQueueMetadata> cloudQueueMetadata) {
        this.cloudQueueMetadata = cloudQueueMetadata;
    }
}
