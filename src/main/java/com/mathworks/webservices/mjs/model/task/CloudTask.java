/*
 * Extends task metadata with the task's raw content bytes.
 */
package com.mathworks.webservices.mjs.model.task;

/**
 * A task as it is stored in the service: its metadata and its content.
 */
public class CloudTask extends CloudTaskMetadata {
    private byte[] content;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
