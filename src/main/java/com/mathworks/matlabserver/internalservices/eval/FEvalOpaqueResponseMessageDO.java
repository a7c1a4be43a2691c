/*
 * Carries the JSON text result of a function call and a flag marking that result as an error.
 * equals and hashCode use both fields.
 */
package com.mathworks.matlabserver.internalservices.eval;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return the results of a function call as a JSON text.
 */
@ExposeClass
public class FEvalOpaqueResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set. equals treats two null results as equal, and hashCode counts a null result
     * as 0.
     */
    private String results;
    private boolean error;

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FEvalOpaqueResponseMessageDO that = (FEvalOpaqueResponseMessageDO) o;

        if (results != null ? !results.equals(that.results) : that.results != null) return false;
        if (error != that.error) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (results != null ? results.hashCode() : 0);
        // The flag adds 1 or 0 after the text hash is multiplied by 31, so two responses with the
        // same text but different flags hash apart.
        result = 31 * result + (error ? 1 : 0);
        return result;
    }
}
