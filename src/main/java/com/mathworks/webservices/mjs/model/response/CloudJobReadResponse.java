/*
 * An XML-bound list of full jobs, content included, for the matches of a read.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.job.CloudJob;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The jobs that matched.
 */
@XmlRootElement
public class CloudJobReadResponse {
    private List<CloudJob> cloudJobs;

    /**
     * Creates an empty list on first access, so no matches gives an empty list rather than null.
     */
    public List<CloudJob> getCloudJobs() {
        if (cloudJobs == null) {
            cloudJobs = new ArrayList<>();
        }
        return cloudJobs;
    }

    public void setCloudJobs(List<CloudJob> cloudJobs) {
        this.cloudJobs = cloudJobs;
    }
}
