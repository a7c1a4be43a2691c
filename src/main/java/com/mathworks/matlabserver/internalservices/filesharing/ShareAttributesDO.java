/*
 * Serializable flag object recording whether a file is a consumed share. Its one boolean drives
 * both equality and hash.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * How a file is shared: consumed when it is a share that another user made.
 */
@ExposeClass
public class ShareAttributesDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a new instance describes a file that is not consumed.
     */
    private boolean consumed;

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareAttributesDO that = (ShareAttributesDO) o;

        if (consumed != that.consumed) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Only two hash values exist: 1 when consumed and 0 otherwise.
        int result = (consumed ? 1 : 0);
        return result;
    }
}
