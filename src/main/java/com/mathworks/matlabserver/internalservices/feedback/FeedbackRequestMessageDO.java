/*
 * Carries user feedback as a short summary, a longer description and a map of extra name value
 * pairs. All three fields start null and are stored and returned as the same references, with no
 * copy made. equals and hashCode combine all three and handle nulls.
 */
package com.mathworks.matlabserver.internalservices.feedback;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.Map;

/**
 * Message that sends user feedback: a summary, a description and name value pairs.
 */
@ExposeClass
public class FeedbackRequestMessageDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;

    private String summary;
    private String description;
    /**
     * Kept by reference, so changing the map after setNameValuePairs changes this message's
     * equality and hash. Two maps with the same entries compare equal whatever their
     * implementation class, as Map.equals requires.
     */
    private Map<String, String> nameValuePairs;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getNameValuePairs() {
        return nameValuePairs;
    }

    public void setNameValuePairs(Map<String, String> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedbackRequestMessageDO that = (FeedbackRequestMessageDO) o;

        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (nameValuePairs != null ? !nameValuePairs.equals(that.nameValuePairs) : that.nameValuePairs != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Map.hashCode sums the hashes of its entries, so the order of the entries does not affect
        // the result.
        result = 31 * result + (nameValuePairs != null ? nameValuePairs.hashCode() : 0);
        return result;
    }
}
