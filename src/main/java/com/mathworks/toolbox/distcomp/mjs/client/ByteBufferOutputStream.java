package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An OutputStream subclass that writes serialized object to an ByteBufferItem.
 */
public class ByteBufferOutputStream extends OutputStream {

    private final ByteBufferItem fByteBufferItem;

    /**
     * Construct a new ByteBufferOutputStream with the given initial capacity
     *
     * @param size the size of the inital buffer
     */
    public ByteBufferOutputStream(final int size) {

        fByteBufferItem = new ByteBufferItem(size);
    }

    @Override
    public void write(final byte[] b) throws IOException {

        fByteBufferItem.putData(b);
    }

    @Override
    public void write(int arg0) throws IOException {

        // The assert only fires when assertions are enabled. Otherwise the byte is wrapped in a
        // one-element array and stored through write(byte[]).
        assert false : "This method is not supposed to be used when using the ByteBufferOutputStream";

        //this is not really very efficient so do not use this method
        write(new byte[]{(byte) arg0});
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {

        //this is not really very efficient so do not use this method!
        write(Arrays.copyOfRange(b, off, off + len));
    }

    public ByteBufferItem getByteBufferItem() {

        return fByteBufferItem;
    }
}
