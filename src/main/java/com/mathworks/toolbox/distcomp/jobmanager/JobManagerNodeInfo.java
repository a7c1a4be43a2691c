/*
 * Adds to the node's name and host the host names of the workers registered with it, kept as a
 * private copy.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * What a job manager tells about itself: its name, its host and the hosts of the workers
 * registered with it.
 */
public final class JobManagerNodeInfo extends NodeInfo {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> fWorkerHostNames;

    public JobManagerNodeInfo(final String name, final String hostName, final Collection<String> workerHostNames) {
        super(name, hostName);
        // The list is copied on the way in and on the way out, so callers never change the held
        // list; a null collection throws here.
        fWorkerHostNames = new ArrayList<String>(workerHostNames);
    }

    public Collection<String> getWorkerHostNames() {
        return new ArrayList<String>(fWorkerHostNames);
    }
}
