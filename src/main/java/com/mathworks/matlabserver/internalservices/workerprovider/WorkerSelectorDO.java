package com.mathworks.matlabserver.internalservices.workerprovider;

import java.io.Serializable;

/**
 * Criteria for picking a worker. Equality and hash depend only on ownerMachineDynamic, which
 * defaults to false.
 */
public class WorkerSelectorDO implements Serializable {
    /** Serial Version UID */
    private static final long serialVersionUID = 1L;
    /** Whether or not the owner machine of the worker must be a dynamic machine or not. */
    private boolean ownerMachineDynamic;

    /**
     * @return true if the owner of the worker has to be a dynamic machine
     */
    public boolean isOwnerMachineDynamic() {
        return ownerMachineDynamic;
    }

    /**
     * Sets whether or not the owner machine of the worker must be a dynamic machine
     */
    public void setOwnerMachineDynamic(boolean ownerMachineDynamic) {
        this.ownerMachineDynamic = ownerMachineDynamic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkerSelectorDO that = (WorkerSelectorDO) o;

        if (ownerMachineDynamic != that.ownerMachineDynamic) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returns 1 or 0 to match equals, so this type only ever has two hash values.
        return ownerMachineDynamic ? 1 : 0;
    }
}
