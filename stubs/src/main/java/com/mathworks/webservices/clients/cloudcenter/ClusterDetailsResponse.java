/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the details of one cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import java.util.Date;

public class ClusterDetailsResponse extends CloudCenterResponse {
    private String name;
    private String headNodeDNSName;
    private String peerLookupUri;
    private String state;
    private String release;
    private TerminationPolicy terminationPolicy;
    private Long durationInSeconds;
    private Integer workerCount;
    private Date expiresOn;
    private Boolean useGPU;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadNodeDNSName() {
        return headNodeDNSName;
    }

    public void setHeadNodeDNSName(String headNodeDNSName) {
        this.headNodeDNSName = headNodeDNSName;
    }

    public String getPeerLookupUri() {
        return peerLookupUri;
    }

    public void setPeerLookupUri(String peerLookupUri) {
        this.peerLookupUri = peerLookupUri;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public TerminationPolicy getTerminationPolicy() {
        return terminationPolicy;
    }

    public void setTerminationPolicy(TerminationPolicy terminationPolicy) {
        this.terminationPolicy = terminationPolicy;
    }

    public Long getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(Long durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public Integer getWorkerCount() {
        return workerCount;
    }

    public void setWorkerCount(Integer workerCount) {
        this.workerCount = workerCount;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(Date expiresOn) {
        this.expiresOn = expiresOn;
    }

    public Boolean isUseGPU() {
        return useGPU;
    }

    public void setUseGPU(Boolean useGPU) {
        this.useGPU = useGPU;
    }
}
