/*
 * A serialisable OutputStream that passes each write and close straight to a remote stub, letting
 * another process write into a stream exported by RemoteOutputStreamImpl.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class RemoteOutputStreamProxy extends OutputStream implements RemoteOutputStream, Serializable {

    private static final long serialVersionUID = -7206618882046529345L;

    private RemoteOutputStream fStub;

    public RemoteOutputStreamProxy(RemoteOutputStream stub) {
        super();
        fStub = stub;
    }

    /**
     * Forwarding the whole array range as one call avoids the OutputStream default, which would
     * make one remote call per byte.
     */
    @Override
    public void write(byte b[], int off, int len) throws IOException {
        fStub.write(b, off, len);
    }

    @Override
    public void write(byte b[]) throws IOException {
        fStub.write(b);
    }

    @Override
    public void write(int b) throws IOException {
        fStub.write(b);
    }

    @Override
    public void close() throws IOException {
        fStub.close();
    }

}
