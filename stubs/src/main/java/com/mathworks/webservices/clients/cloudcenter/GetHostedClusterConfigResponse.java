/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the defaults of hosted clusters.
 */
package com.mathworks.webservices.clients.cloudcenter;

import java.util.List;

public class GetHostedClusterConfigResponse extends CloudCenterResponse {
    private List<Integer> validWorkerCounts;
    private Integer workerCount;
    private Boolean runningClusterResizeable;
    private TerminationPolicy terminationPolicy;

    public List<Integer> getValidWorkerCounts() {
        return validWorkerCounts;
    }

    public void setValidWorkerCounts(List<Integer> validWorkerCounts) {
        this.validWorkerCounts = validWorkerCounts;
    }

    public Integer getWorkerCount() {
        return workerCount;
    }

    public void setWorkerCount(Integer workerCount) {
        this.workerCount = workerCount;
    }

    public Boolean getRunningClusterResizeable() {
        return runningClusterResizeable;
    }

    public void setRunningClusterResizeable(Boolean runningClusterResizeable) {
        this.runningClusterResizeable = runningClusterResizeable;
    }

    public TerminationPolicy getTerminationPolicy() {
        return terminationPolicy;
    }

    public void setTerminationPolicy(TerminationPolicy terminationPolicy) {
        this.terminationPolicy = terminationPolicy;
    }
}
