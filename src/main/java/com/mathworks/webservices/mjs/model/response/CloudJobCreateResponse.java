package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.ErrorReturn;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the jobs created, and the errors of those that were not.
 */
@XmlRootElement
public class CloudJobCreateResponse {
    private List<String> createdUuids;
    private List<ErrorReturn> errors;

    public List<String> getCreatedUuids() {
        if (createdUuids == null) {
            createdUuids = new ArrayList<>();
        }
        return createdUuids;
    }

    public void setCreatedUuids(List<String> createdUuids) {
        this.createdUuids = createdUuids;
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
