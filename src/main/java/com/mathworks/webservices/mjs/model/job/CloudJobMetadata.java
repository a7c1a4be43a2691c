/*
 * A plain bean of job fields, also used as match criteria by the read and remove requests; every
 * field is a reference type, so null means unset.
 */
package com.mathworks.webservices.mjs.model.job;

/**
 * What the service knows of a job without its content: uuid, position in the queue,
 * sequence number, state and type.
 */
public class CloudJobMetadata {
    private String uuid;
    /**
     * Long rather than long lets queuenum and sequence stay null, telling an unset value apart
     * from zero.
     */
    private Long queuenum;
    private Long sequence;
    private String state;
    private String type;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getQueuenum() {
        return queuenum;
    }

    public void setQueuenum(Long queuenum) {
        this.queuenum = queuenum;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
