/*
 * Pairs a file's information with its raw bytes. getContent and setContent are text views over the
 * same byte array, decoding and encoding UTF-8. Setting content replaces the data, and setting
 * data changes the content.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A file: its information and its content. The content is kept as bytes; as text it is read and
 * written in UTF-8.
 */
@ExposeClass
public class FileDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private FileInfoDO fileInfo;
    private byte[] data;

    public FileDO() {
    }

    public FileDO(FileInfoDO fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfoDO getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfoDO fileInfo) {
        this.fileInfo = fileInfo;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Builds a new String on every call. Byte sequences that are not valid UTF-8 are replaced with
     * the replacement character, so the text may not encode back to the stored bytes.
     */
    public String getContent() {
        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    public void setContent(String content) {
        // A null content sets data to null. Otherwise the byte count can exceed the character
        // count: é becomes two bytes.
        this.data = content != null ? content.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileDO that = (FileDO) o;

        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null) return false;
        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = fileInfo != null ? fileInfo.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the byte count, not the content, and shows 0 when data is null.
        return "FileDO{fileInfo=" + fileInfo + ", size=" + (data != null ? data.length : 0) + '}';
    }
}
