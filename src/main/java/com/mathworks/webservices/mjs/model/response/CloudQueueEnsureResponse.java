/*
 * An XML-bound answer carrying the uuid of the queue that is now the client's.
 */
package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The queue that now is the client's queue.
 */
@XmlRootElement
public class CloudQueueEnsureResponse {
    private String queueUuid;

    public String getQueueUuid() {
        return queueUuid;
    }

    public void setQueueUuid(String queueUuid) {
        this.queueUuid = queueUuid;
    }
}
