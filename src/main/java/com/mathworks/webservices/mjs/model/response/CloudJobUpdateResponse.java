package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.ErrorReturn;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the jobs updated, and the errors of those that were not.
 */
@XmlRootElement
public class CloudJobUpdateResponse {
    private List<String> updatedUuids;
    private List<ErrorReturn> errors;

    public List<String> getUpdatedUuids() {
        if (updatedUuids == null) {
            updatedUuids = new ArrayList<>();
        }
        return updatedUuids;
    }

    public void setUpdatedUuids(List<String> updatedUuids) {
        this.updatedUuids = updatedUuids;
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
