package com.mathworks.toolbox.distcomp.jobmanager;

import java.io.Serializable;

/**
 * A job manager as a service that holds it keeps it, across restarts too.
 */
public interface JobManagerProxy extends JobManagerLocal, Serializable {
}
