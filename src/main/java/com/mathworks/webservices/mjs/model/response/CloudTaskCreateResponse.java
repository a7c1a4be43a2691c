package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.ErrorReturn;
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The metadata of the tasks created, and the errors of those that were not.
 */
@XmlRootElement
public class CloudTaskCreateResponse {
    private List<CloudTaskMetadata> createdTaskMetadata;
    private List<ErrorReturn> errors;

    public List<CloudTaskMetadata> getCreatedTaskMetadata() {
        if (createdTaskMetadata == null) {
            createdTaskMetadata = new ArrayList<>();
        }
        return createdTaskMetadata;
    }

    public void setCreatedTaskMetadata(List<CloudTaskMetadata> createdTaskMetadata) {
        this.createdTaskMetadata = createdTaskMetadata;
    }

    public List<ErrorReturn> getErrors() {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    public void setErrors(List<ErrorReturn> errors) {
        this.errors = errors;
    }
}
