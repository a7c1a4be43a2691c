/*
 * Serializable holder of a channel name and a raw byte payload. Equality and hash compare the
 * bytes by content rather than by array identity.
 */
package com.mathworks.matlabserver.internalservices.opaqueMessageService;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One message of the opaque message service: the channel it is published on and its data, the
 * UTF-8 bytes of a JSON text that the server does not look into.
 */
@ExposeClass
public class OpaqueMessageDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String channel;
    /**
     * The array is stored and returned as given, so a caller that changes it afterwards changes
     * this message and its hash.
     */
    private byte[] data;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpaqueMessageDO that = (OpaqueMessageDO) o;

        if (channel != null ? !channel.equals(that.channel) : that.channel != null) return false;
        // Arrays.equals compares element by element, so two distinct arrays with the same bytes
        // are equal, and two null arrays are equal too.
        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = channel != null ? channel.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
}
