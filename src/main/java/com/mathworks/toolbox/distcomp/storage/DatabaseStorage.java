/*
 * Combines the job-manager, job, task and data storage contracts into one type, which the
 * forwarding wrappers implement.
 */
package com.mathworks.toolbox.distcomp.storage;

public interface DatabaseStorage extends JobManagerStorage, JobStorage,
	TaskStorage, DataStorage {
}
