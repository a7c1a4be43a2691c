/*
 * Returns an array of file infos for the files that could not be deleted. Equality compares the
 * array element by element, using FileInfoDO.equals.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Message to return the files that could not be deleted.
 */
@ExposeClass
public class DeleteMultipleFilesResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * May be null. Arrays.equals treats two null arrays as equal, and Arrays.hashCode gives 0 for
     * null but 1 for an empty array, so null and empty are different results.
     */
    private FileInfoDO[] fileInfoArray;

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

        DeleteMultipleFilesResponseMessageDO that = (DeleteMultipleFilesResponseMessageDO) o;

        if (!Arrays.equals(fileInfoArray, that.fileInfoArray)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(fileInfoArray);
        return result;
    }
}
