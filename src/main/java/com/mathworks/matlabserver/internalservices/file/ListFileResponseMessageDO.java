/*
 * Returns a folder's info together with an array of infos for its entries. equals and hashCode
 * combine the folder with an element-by-element comparison of the array.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Message to return the contents of a folder.
 */
@ExposeClass
public class ListFileResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private FileInfoDO folder;
    /**
     * Stored by reference. A null array and an empty array are not equal, and they hash as 0 and
     * 1.
     */
    private FileInfoDO[] fileInfoArray;

    public FileInfoDO getFolder() {
        return folder;
    }

    public void setFolder(FileInfoDO folder) {
        this.folder = folder;
    }

    public FileInfoDO[] getFileInfoArray() {
        return fileInfoArray;
    }

    public void setFileInfoArray(FileInfoDO[] fileInfoArray) {
        this.fileInfoArray = fileInfoArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListFileResponseMessageDO that = (ListFileResponseMessageDO) o;

        if (folder != null ? !folder.equals(that.folder) : that.folder != null) return false;
        // Arrays.equals depends on order, so the same entries listed in a different order make two
        // responses unequal.
        if (!Arrays.equals(fileInfoArray, that.fileInfoArray)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (folder != null ? folder.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(fileInfoArray);
        return result;
    }
}
