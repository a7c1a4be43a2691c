/*
 * Response data object carrying the FileDO that was opened plus the line and column to show.
 * Equality and hash cover all three fields and nothing inherited from AbstractResponseMessageDO.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return an opened file with its content, and the line and column to show.
 */
@ExposeClass
public class OpenFileResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private FileDO file;
    /**
     * lineNumber and column default to 0 when never set; the code puts no range on either.
     */
    private int lineNumber;
    private int column;

    public FileDO getFile() {
        return file;
    }

    public void setFile(FileDO file) {
        this.file = file;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpenFileResponseMessageDO that = (OpenFileResponseMessageDO) o;

        if (file != null ? !file.equals(that.file) : that.file != null) return false;
        if (lineNumber != that.lineNumber) return false;
        if (column != that.column) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (file != null ? file.hashCode() : 0);
        result = 31 * result + lineNumber;
        result = 31 * result + column;
        return result;
    }
}
