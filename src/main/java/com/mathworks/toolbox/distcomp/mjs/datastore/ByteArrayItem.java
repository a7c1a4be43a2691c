/*
 * Holds a byte array as transferable, serializable data. A null array is replaced with an empty
 * one, so the length and stream reads always have an array to work on.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

public class ByteArrayItem implements TransferableData, Serializable {

    private static final long serialVersionUID = 6509711262112489161L;

    private byte[] fData;

    /**
     * Rejects data whose length differs from the declared length, counting null as length zero.
     * For example, null with length 0 passes and is stored as an empty array.
     */
    public ByteArrayItem(byte[] data, long length) throws DataTransferException {
        if ((data == null ? 0 : data.length) != length) {
            throw new DataTransferException();
        }
        putData(data);
    }

    public ByteArrayItem(byte[] data) {
        putData(data);
    }

    public byte[] getData() {
        return fData;
    }

    public void putData(byte[] data) {
        fData = data != null ? data : new byte[0];
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(fData);
    }

    @Override
    public int getNumBytes() {
        return fData.length;
    }
}
