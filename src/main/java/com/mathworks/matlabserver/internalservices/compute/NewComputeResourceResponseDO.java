/*
 * Response message that wraps a single ComputeInfoDO. Equality and hash are taken from that object
 * alone.
 */
package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

@ExposeClass
public class NewComputeResourceResponseDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set. Because equality is passed on to ComputeInfoDO.equals, that class decides
     * when two responses match.
     */
    private ComputeInfoDO computeInfo;

    public NewComputeResourceResponseDO() { }

    public ComputeInfoDO getComputeInfo() {
        return computeInfo;
    }

    public void setComputeInfo(ComputeInfoDO computeInfo) {
        this.computeInfo = computeInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewComputeResourceResponseDO that = (NewComputeResourceResponseDO) o;

        if (computeInfo != null ? !computeInfo.equals(that.computeInfo) : that.computeInfo != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returns 0 when computeInfo is null, matching the null handling in equals.
        return computeInfo != null ? computeInfo.hashCode() : 0;
    }
}
