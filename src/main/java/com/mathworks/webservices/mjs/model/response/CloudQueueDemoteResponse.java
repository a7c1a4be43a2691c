package com.mathworks.webservices.mjs.model.response;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The job demoted, with the queue's jobs in their new order.
 */
@XmlRootElement
public class CloudQueueDemoteResponse {
    private String jobUuid;
    private List<String> queuedJobUuids;

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }

    public List<String> getQueuedJobUuids() {
        if (queuedJobUuids == null) {
            queuedJobUuids = new ArrayList<>();
        }
        return queuedJobUuids;
    }

    public void setQueuedJobUuids(List<String> queuedJobUuids) {
        this.queuedJobUuids = queuedJobUuids;
    }
}
