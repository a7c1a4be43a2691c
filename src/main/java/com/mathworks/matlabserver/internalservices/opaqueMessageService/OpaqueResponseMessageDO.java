package com.mathworks.matlabserver.internalservices.opaqueMessageService;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.InternalOrigin;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Message to hold the response object for an OpaqueRequestMessageDO.
 */
@InternalOrigin
@ExposeClass
public class OpaqueResponseMessageDO extends AbstractResponseMessageDO {
    /**
     * Changing this value stops instances serialized under the old value from being deserialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * May be null; the setter stores the caller's array itself, so later changes to it show here.
     */
    private OpaqueMessageDO[] opaqueMessageDOs;

    /**
     * Gets the OpaqueMessageDO[] array of this response.
     *
     * @return The OpaqueMessageDO[] array.
     */
    public OpaqueMessageDO[] getOpaqueMessageDOs() {
        return opaqueMessageDOs;
    }

    /**
     * Sets the OpaqueMessageDO[] array for this response object.
     *
     * @param opaqueMessageDOs The OpaqueMessageDO[] array.
     */
    public void setOpaqueMessageDOs(OpaqueMessageDO[] opaqueMessageDOs) {
        this.opaqueMessageDOs = opaqueMessageDOs;
    }

    /**
     * Overrides the AbstractResponseMessageDO equals method but now checks if all the
     * OpaqueMessageDOs in the arrays are equivalent
     * @param o The OpaqueResponseMessageDO to compare.
     * @return True if this OpaqueResponseMessageDO == o, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal to this class.
        if (!(o instanceof OpaqueResponseMessageDO)) return false;

        OpaqueResponseMessageDO that = (OpaqueResponseMessageDO) o;

        // Same order, same length and pairwise-equal elements are required; null matches only
        // null. Superclass fields are not compared.
        if (!Arrays.equals(opaqueMessageDOs, that.opaqueMessageDOs)) return false;

        return true;
    }

}
