/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the details of one
 * cluster, as the service describes the cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import java.util.Date;

public class ClusterDetailsResponse extends CloudCenterResponse {
    private ClusterInfo info;

    public void setInfo(ClusterInfo info) {
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    public String getHeadNodeDNSName() {
        return info.getHeadNodeDNSName();
    }

    public String getPeerLookupUri() {
        return info.getPeerLookupUri();
    }

    public String getState() {
        return info.getState();
    }

    public String getRelease() {
        return info.getRelease();
    }

    public TerminationPolicy getTerminationPolicy() {
        return info.getTerminationPolicy();
    }

    public Long getDurationInSeconds() {
        return info.getDurationInSeconds();
    }

    public Integer getWorkerCount() {
        return info.getWorkerCount();
    }

    public Date getExpiresOn() {
        return info.getExpiresOn();
    }

    public Boolean isUseGPU() {
        return info.isUseGPU();
    }
}
