/*
 * Adds the job's content bytes to the inherited metadata; the array is stored and returned as
 * given.
 */
package com.mathworks.webservices.mjs.model.job;

/**
 * A job as it is stored in the service: its metadata and its content.
 */
public class CloudJob extends CloudJobMetadata {
    private byte[] content;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
