/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): changes a cluster's size or when it shuts down.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class UpdateClusterRequest extends ClusterRequest {
    private TerminationPolicy terminationPolicy;
    private Integer totalNumWorkers;
    private Long durationInSeconds;

    public TerminationPolicy getTerminationPolicy() {
        return terminationPolicy;
    }

    public void setTerminationPolicy(TerminationPolicy terminationPolicy) {
        this.terminationPolicy = terminationPolicy;
    }

    public Integer getTotalNumWorkers() {
        return totalNumWorkers;
    }

    public void setTotalNumWorkers(Integer totalNumWorkers) {
        this.totalNumWorkers = totalNumWorkers;
    }

    public Long getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(Long durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
}
