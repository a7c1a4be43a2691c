/*
 * Wraps an array of ShareDO elements as a delete-share request. Its equality, hashing and text
 * form work the same way as in the create-share request.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

import java.util.Arrays;

public class DeleteShareRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;

    // these are the files to remove from sharing:
    // they contain files info and users (producer and consumers)
    private ShareDO[] shares;

    public ShareDO[] getShares() {
        return shares;
    }

    /**
     * Keeps the caller's array itself and does not copy it.
     */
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
        final DeleteShareRequestMessageDO that = (DeleteShareRequestMessageDO) o;
        // Order matters: the same shares listed in a different order make two requests unequal.
        if (!Arrays.equals(shares, that.shares)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null array hashes to 0; otherwise Arrays.hashCode combines the hash of each ShareDO
        // element.
        return shares != null ? Arrays.hashCode(shares) : 0;
    }

    @Override
    public String toString() {
        return "DeleteShareRequestMessageDO";
    }
}
