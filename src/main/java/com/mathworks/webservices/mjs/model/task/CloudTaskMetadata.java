/*
 * Plain bean of a task's identifying fields, filled by XML binding and extended by CloudTask with
 * content. Every field may be null until set.
 */
package com.mathworks.webservices.mjs.model.task;

/**
 * What the service knows of a task without its content: uuid, its job's uuid, sequence
 * number and state.
 */
public class CloudTaskMetadata {
    private String uuid;
    private String jobUuid;
    /**
     * Boxed Long, so an absent sequence stays null instead of defaulting to 0; callers unboxing it
     * must check.
     */
    private Long sequence;
    private String state;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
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
}
