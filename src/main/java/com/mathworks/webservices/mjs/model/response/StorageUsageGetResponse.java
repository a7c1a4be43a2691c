/*
 * Reports storage use as a byte count, bound from XML.
 */
package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * How many bytes the user's jobs and tasks take in the service.
 */
@XmlRootElement
public class StorageUsageGetResponse {
    /**
     * A long, so counts beyond the int range fit.
     */
    private long usedBytes;

    public long getUsedBytes() {
        return usedBytes;
    }

    public void setUsedBytes(long usedBytes) {
        this.usedBytes = usedBytes;
    }
}
