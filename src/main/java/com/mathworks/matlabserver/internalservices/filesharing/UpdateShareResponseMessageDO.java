/*
 * Carries a ShareDO array as the reply to an update-share request, with equality and hashing
 * element by element and a text form that lists the shares.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

@ExposeClass
public class UpdateShareResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;
    
    private  ShareDO[] shares;
    
    public ShareDO[] getShares() {
        return shares;
    }

    public void setShares(final ShareDO[] shares) {
        this.shares = shares;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final UpdateShareResponseMessageDO that = (UpdateShareResponseMessageDO) o;
        // The messages are equal when both arrays are null, or when they match in length and in
        // each ShareDO at the same index.
        if (!Arrays.equals(shares, that.shares)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return shares != null ? Arrays.hashCode(shares) : 0;
    }

    @Override
    public String toString() {
        // A null array is written as null; otherwise it is written as a bracketed list of the text
        // of each ShareDO.
        return "UpdateShareResponseMessageDO"
                + "{shares=" + (shares == null ? null : Arrays.asList(shares)) + '}';
    }
}
