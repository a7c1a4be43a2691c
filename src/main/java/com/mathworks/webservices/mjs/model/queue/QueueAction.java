/*
 * The three moves a queue request can make on one job.
 */
package com.mathworks.webservices.mjs.model.queue;

/**
 * What a queue request does to a job in the queue.
 */
public enum QueueAction {
    PROMOTE_JOB,
    DEMOTE_JOB,
    REMOVE_JOB
}
