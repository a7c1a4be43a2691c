package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * The version of a file kept by a versioning file service.
 */
@ExposeClass
public class FileVersionAttributesDO {

    private static final long serialVersionUID = 1L;

    private String versionNumber;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileVersionAttributesDO that = (FileVersionAttributesDO) o;

        if (versionNumber != null ? !versionNumber.equals(that.versionNumber) : that.versionNumber != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (versionNumber != null ? versionNumber.hashCode() : 0);
        return result;
    }
}
