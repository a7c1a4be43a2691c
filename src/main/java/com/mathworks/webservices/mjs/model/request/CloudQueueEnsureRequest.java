/*
 * Names the queue by uuid; the matching response returns the uuid of the queue that is now the
 * client's.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * Makes sure that the queue exists and makes it the client's queue.
 */
public class CloudQueueEnsureRequest extends CloudBaseRequest {
    private String queueUuid;

    public String getQueueUuid() {
        return queueUuid;
    }

    public void setQueueUuid(String queueUuid) {
        this.queueUuid = queueUuid;
    }
}
