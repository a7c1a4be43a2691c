/*
 * Holds one write-permission flag, false by default. Equality and hash rest on that flag alone.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * What a user may do with a file.
 */
@ExposeClass
public class FilePermissionsDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean canWrite;

    public boolean isCanWrite() {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilePermissionsDO that = (FilePermissionsDO) o;

        if (canWrite != that.canWrite) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // true hashes to 1 and false to 0, so only two hash values can occur.
        int result = (canWrite ? 1 : 0);
        return result;
    }
}
