package com.mathworks.matlabserver.internalservices.opaqueMessageService;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.InternalOrigin;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

import java.util.Arrays;

/**
 * Message to pass OpaqueMessageDOs to the OpaqueMessageService.
 */
@InternalOrigin
@ExposeClass
public class OpaqueRequestMessageDO extends AbstractComputeRequestMessageDO {
    /**
     * Changing this value stops instances serialized under the old value from being deserialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * May be null; stored and returned as the same array reference, without copying.
     */
    private OpaqueMessageDO[] opaqueMessageDOs;

    /**
     * Retrieves the OpaqueMessageDO[] array from the message.
     *
     * @return The OpaqueMessageDO[] array.
     */
    public OpaqueMessageDO[] getOpaqueMessageDOs() {
        return opaqueMessageDOs;
    }

    /**
     * Sets the OpaqueMessageDO[] array.
     *
     * @param opaqueMessageDOs The OpaqueMessageDO[] array.
     */
    public void setOpaqueMessageDOs(OpaqueMessageDO[] opaqueMessageDOs) {
        this.opaqueMessageDOs = opaqueMessageDOs;
    }

    /**
     * Overrides the AbstractComputeRequestMessageDO equals method but now checks if all the
     * OpaqueMessageDOs in the arrays are equivalent
     * @param o The OpaqueRequestMessageDO to compare.
     * @return True if this OpaqueRequestMessageDO == o, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal to this class.
        if (!(o instanceof OpaqueRequestMessageDO)) return false;

        OpaqueRequestMessageDO that = (OpaqueRequestMessageDO) o;

        // Compares element by element with each element's equals, in order; lengths must match,
        // and two null arrays count as equal. Only this array decides equality; superclass fields
        // play no part.
        if (!Arrays.equals(opaqueMessageDOs, that.opaqueMessageDOs)) return false;

        return true;
    }

    /**
     * Hash code consistent with equals: derived only from the OpaqueMessageDO array contents.
     *
     * @return The hash code of this OpaqueRequestMessageDO.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(opaqueMessageDOs);
    }

}
