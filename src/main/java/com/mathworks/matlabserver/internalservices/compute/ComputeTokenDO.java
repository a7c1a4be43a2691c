/*
 * Identifies a compute session by three strings: a session id, a service URL and a resource
 * address. The object is serializable, and equality and hash use all three fields.
 */
package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

@ExposeClass
public final class ComputeTokenDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String computeSessionId;
    /**
     * Starts as the literal "unset" rather than null. Two newly built tokens are therefore equal,
     * because their other two fields are both null.
     */
    private String serviceUrl = "unset";
    private String computeResourceAddress;

    public ComputeTokenDO() { }

    public String getComputeSessionId() {
        return computeSessionId;
    }

    public void setComputeSessionId(String id) {
        this.computeSessionId = id;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setComputeResourceAddress(String computeResourceAddress) {
        this.computeResourceAddress = computeResourceAddress;
    }

    public String getComputeResourceAddress() {
        return computeResourceAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also returns false for null, and because the class is final no subclass can
        // make equals asymmetric.
        if (!(o instanceof ComputeTokenDO)) {
            return false;
        }

        ComputeTokenDO that = (ComputeTokenDO) o;

        if (computeResourceAddress != null ? !computeResourceAddress.equals(that.computeResourceAddress) : that.computeResourceAddress != null) {
            return false;
        }
        if (computeSessionId != null ? !computeSessionId.equals(that.computeSessionId) : that.computeSessionId != null) {
            return false;
        }
        if (serviceUrl != null ? !serviceUrl.equals(that.serviceUrl) : that.serviceUrl != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the id, the URL and the address in that order with multiplier 31; a null field
        // adds 0.
        int result = computeSessionId != null ? computeSessionId.hashCode() : 0;
        result = 31 * result + (serviceUrl != null ? serviceUrl.hashCode() : 0);
        result = 31 * result + (computeResourceAddress != null ? computeResourceAddress.hashCode() : 0);
        return result;
    }
}
