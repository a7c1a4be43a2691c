/*
 * An XML-bound wrapper for a list of jobs.
 */
package com.mathworks.webservices.mjs.model.job;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The jobs sent in one request.
 */
@XmlRootElement
public class CloudJobList {
    private List<CloudJob> cloudJobList;

    /**
     * Creates an empty list on first access, so this getter never returns null and callers can add
     * to the result directly.
     */
    public List<CloudJob> getCloudJobList() {
        if (cloudJobList == null) {
            cloudJobList = new ArrayList<>();
        }
        return cloudJobList;
    }

    public void setCloudJobList(List<CloudJob> cloudJobList) {
        this.cloudJobList = cloudJobList;
    }
}
