/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): creates a hosted cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class ProvisionHostedClusterRequest extends MathWorksServiceRequest {
    private String token;
    private String release;
    private String entitlementId;
    private String name;
    private String qname;
    private int totalNumWorkers;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ProvisionHostedClusterRequest withToken(String token) {
        this.token = token;
        return this;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public ProvisionHostedClusterRequest withRelease(String release) {
        this.release = release;
        return this;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }

    public ProvisionHostedClusterRequest withEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProvisionHostedClusterRequest withName(String name) {
        this.name = name;
        return this;
    }

    public String getQname() {
        return qname;
    }

    public void setQname(String qname) {
        this.qname = qname;
    }

    public ProvisionHostedClusterRequest withQname(String qname) {
        this.qname = qname;
        return this;
    }

    public int getTotalNumWorkers() {
        return totalNumWorkers;
    }

    public void setTotalNumWorkers(int totalNumWorkers) {
        this.totalNumWorkers = totalNumWorkers;
    }

    public ProvisionHostedClusterRequest withTotalNumWorkers(int totalNumWorkers) {
        this.totalNumWorkers = totalNumWorkers;
        return this;
    }
}
