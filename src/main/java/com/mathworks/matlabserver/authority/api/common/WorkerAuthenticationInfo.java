/*
 * Carries a worker's authentication token and compute resource id as a mutable, serializable bean
 * with value equality. Callers fill it through the setters; equals and hashCode both read both
 * fields, so objects built with the same pair compare equal and hash alike.
 */
package com.mathworks.matlabserver.authority.api.common;

import java.io.Serializable;

/** Worker specific details needed during authentication. */
public class WorkerAuthenticationInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String authenticationToken;
    private String computeResourceId;

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getComputeResourceId() {
        return computeResourceId;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setComputeResourceId(String computeResourceId) {
        this.computeResourceId = computeResourceId;
    }

    /**
     * Both fields are dereferenced directly, so each must be set on this object before comparing.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkerAuthenticationInfo)) return false;

        final WorkerAuthenticationInfo that = (WorkerAuthenticationInfo) o;

        if (!authenticationToken.equals(that.authenticationToken)) return false;
        if (!computeResourceId.equals(that.computeResourceId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the usual 31 multiplier: hash(token) * 31 + hash(id).
        int result = authenticationToken.hashCode();
        result = 31 * result + computeResourceId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "WorkerAuthentication{" +
                "authenticationToken='" + authenticationToken + '\'' +
                ", computeResourceId='" + computeResourceId + '\'' +
                '}';
    }
}
