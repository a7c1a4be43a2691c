/*
 * Records a file version as a number string and a date. Both fields are compared in equals and
 * combined in hashCode, and FileInfoDO includes this object in its own equality.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;
import java.util.Date;

/**
 * The version of a file kept by a versioning file service.
 */
@ExposeClass
public class FileVersionAttributesDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as text, so versions compare by exact characters: 1.0 and 1 count as different
     * versions.
     */
    private String versionNumber;
    private Date versionDate;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Date getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(Date versionDate) {
        this.versionDate = versionDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileVersionAttributesDO that = (FileVersionAttributesDO) o;

        if (versionNumber != null ? !versionNumber.equals(that.versionNumber) : that.versionNumber != null) return false;
        // Date.equals compares milliseconds, so two versions with the same number but dates one
        // millisecond apart are unequal.
        if (versionDate != null ? !versionDate.equals(that.versionDate) : that.versionDate != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (versionNumber != null ? versionNumber.hashCode() : 0);
        result = 31 * result + (versionDate != null ? versionDate.hashCode() : 0);
        return result;
    }
}
