/*
 * Status entry for a job manager, built either from the node info of a running one or from a bare
 * name when it is stopped. It adds the hosts of its registered workers and reports its type as
 * JOBMANAGER.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;

import java.util.Collection;
import java.util.Collections;

/**
 * A {@link ServiceInfo} describing a job manager service.
 */
public class JobManagerServiceInfo extends NodeServiceInfo<JobManagerNodeInfo> {

    private static final long serialVersionUID = 1L;

    /**
     * A job manager that runs, from what it told about itself.
     */
    public JobManagerServiceInfo(final JobManagerNodeInfo nodeInfo, final Host host) {
        super(nodeInfo, host);
    }

    /**
     * A stopped job manager known only by name.
     */
    public JobManagerServiceInfo(final String serviceName, final Host host) {
        // Has no node info, so getNodeInfo returns null for this case.
        super(serviceName, host, null, ServiceStatus.STOPPED);
    }

    /**
     * @return the hosts of the workers registered with the job manager; none when it does not run.
     */
    public Collection<String> getWorkerHostNames() {
        // The null check covers the name-only case, which has no workers to report.
        return getNodeInfo() == null ? Collections.<String>emptyList() : getNodeInfo().getWorkerHostNames();
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.JOBMANAGER;
    }

    @Override
    public String toString() {
        // The worker hosts are added to the text only when the status is RUNNING.
        return "Job manager: " + super.toString()
            + (getStatus() == ServiceStatus.RUNNING ? " | workers on " + getWorkerHostNames() : "");
    }
}
