/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): a cluster as the service describes it.
 */
package com.mathworks.webservices.clients.cloudcenter;

import java.util.Date;

public class ClusterInfo {
    private String id;
    private String sslCertificate;
    private String cloudCenterCert;
    private String name;
    private String cloudCenterHost;
    private HostingProvider hostingProvider;
    private String headNodeDNSName;
    private String peerLookupUri;
    private String state;
    private String release;
    private TerminationPolicy terminationPolicy;
    private Long durationInSeconds;
    private Integer workerCount;
    private Date expiresOn;
    private Boolean useGPU;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSslCertificate() {
        return sslCertificate;
    }

    public String getCloudCenterCert() {
        return cloudCenterCert;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCloudCenterHost() {
        return cloudCenterHost;
    }

    public void setCloudCenterHost(String cloudCenterHost) {
        this.cloudCenterHost = cloudCenterHost;
    }

    public HostingProvider getHostingProvider() {
        return hostingProvider;
    }

    public void setHostingProvider(HostingProvider hostingProvider) {
        this.hostingProvider = hostingProvider;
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

    public Boolean isUseGPU() {
        return useGPU;
    }

    public void setUseGPU(Boolean useGPU) {
        this.useGPU = useGPU;
    }
}
