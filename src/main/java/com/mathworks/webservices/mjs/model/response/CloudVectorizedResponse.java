/*
 * Base for answers to multi-record requests, keeping only the list of errors for records that
 * failed. The getter guarantees a non-null list.
 */
package com.mathworks.webservices.mjs.model.response;

import com.mathworks.webservices.mjs.model.ErrorReturn;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a request that carries several records: the errors of those records that
 * failed.
 */
public abstract class CloudVectorizedResponse {
    private List<ErrorReturn> errors;

    public List<ErrorReturn> getErrors() {
        // A null field becomes an empty list that is then stored, so additions made through the
        // returned list persist.
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    public void setErrors(List<ErrorReturn> errors) {
        this.errors = errors;
    }
}
