/*
 * Its only state is one boolean, so every pair of locks with the same flag is equal, and the hash
 * is always 1 or 0.
 */
package com.mathworks.matlabserver.internalservices.file;

import java.io.Serializable;

/**
 * A lock on an open file; editable when the user asking holds it.
 */
public class FileLockDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean editable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileLockDO that = (FileLockDO) o;

        if (editable != that.editable) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (editable ? 1 : 0);
        return result;
    }
}
