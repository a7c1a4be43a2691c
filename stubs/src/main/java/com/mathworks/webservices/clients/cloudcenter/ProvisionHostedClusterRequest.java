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

    public ProvisionHostedClusterRequest withToken(String token) {
        this.token = token;
        return this;
    }

    public String getRelease() {
        return release;
    }

    public ProvisionHostedClusterRequest withRelease(String release) {
        this.release = release;
        return this;
    }

    public ProvisionHostedClusterRequest withEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
        return this;
    }

    public String getName() {
        return name;
    }

    public ProvisionHostedClusterRequest withName(String name) {
        this.name = name;
        return this;
    }

    public ProvisionHostedClusterRequest withQname(String qname) {
        this.qname = qname;
        return this;
    }

    public int getTotalNumWorkers() {
        return totalNumWorkers;
    }

    public ProvisionHostedClusterRequest withTotalNumWorkers(int totalNumWorkers) {
        this.totalNumWorkers = totalNumWorkers;
        return this;
    }
}
