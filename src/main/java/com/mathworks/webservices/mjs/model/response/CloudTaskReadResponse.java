/*
 * Wraps the full tasks returned by a query, content included, as a bindable root element. An empty
 * answer reads as an empty list rather than null.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.task.CloudTask;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The tasks that matched.
 */
@XmlRootElement
public class CloudTaskReadResponse {
    private List<CloudTask> cloudTasks;

    public List<CloudTask> getCloudTasks() {
        if (cloudTasks == null) {
            cloudTasks = new ArrayList<>();
        }
        return cloudTasks;
    }

    public void setCloudTasks(List<CloudTask> cloudTasks) {
        this.cloudTasks = cloudTasks;
    }
}
