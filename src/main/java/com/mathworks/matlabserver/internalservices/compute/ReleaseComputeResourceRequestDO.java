/*
 * Request message that carries one ComputeTokenDO and compares and hashes through it.
 */
package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Data object for requesting to release a compute resource.
 *
 */
public class ReleaseComputeResourceRequestDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * Equality follows ComputeTokenDO.equals, which compares the session id, service URL and
     * resource address.
     */
    private ComputeTokenDO computeToken;

    public ReleaseComputeResourceRequestDO () { }

    public ComputeTokenDO getComputeToken() {
        return computeToken;
    }

    public void setComputeToken(ComputeTokenDO computeToken) {
        this.computeToken = computeToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReleaseComputeResourceRequestDO that = (ReleaseComputeResourceRequestDO) o;

        // A null token equals only another null token.
        if (computeToken != null ? !computeToken.equals(that.computeToken) : that.computeToken != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return computeToken != null ? computeToken.hashCode() : 0;
    }
}
