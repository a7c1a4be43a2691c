/*
 * Wraps the tasks of one request as a bindable root element. The getter never returns null, so an
 * empty request reads as an empty list.
 */
package com.mathworks.webservices.mjs.model.task;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The tasks sent in one request.
 */
@XmlRootElement
public class CloudTaskList {
    private List<CloudTask> cloudTaskList;

    public List<CloudTask> getCloudTaskList() {
        // Creates the list on first access so tasks can be appended straight away.
        if (cloudTaskList == null) {
            cloudTaskList = new ArrayList<>();
        }
        return cloudTaskList;
    }

    public void setCloudTaskList(List<CloudTask> cloudTaskList) {
        this.cloudTaskList = cloudTaskList;
    }
}
