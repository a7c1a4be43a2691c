/*
 * An XML-bound list of job metadata without content, for the matches of a metadata read.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The metadata of the jobs that matched.
 */
@XmlRootElement
public class CloudJobMetadataReadResponse {
    private List<CloudJobMetadata> cloudJobMetadata;

    /**
     * Creates an empty list on first access, so a read with no matches yields an empty list rather
     * than null, and callers can add to it directly.
     */
    public List<CloudJobMetadata> getCloudJobMetadata() {
        if (cloudJobMetadata == null) {
            cloudJobMetadata = new ArrayList<>();
        }
        return cloudJobMetadata;
    }

    public void setCloudJobMetadata(List<CloudJobMetadata> cloudJobMetadata) {
        this.cloudJobMetadata = cloudJobMetadata;
    }
}
