/*
 * A serialisable InputStream that can be shipped to another process, where it forwards each read
 * to a ReadableRemoteStream stub. An empty chunk from the remote side is reported as end of stream
 * (-1).
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class RemoteInputStream extends InputStream implements Serializable {

    private static final long serialVersionUID = 8094081477045499364L;

    private ReadableRemoteStream fRemoteStream;

    public RemoteInputStream(final ReadableRemoteStream stream) {
        super();
        fRemoteStream = stream;
    }

    @Override
    public int read() throws IOException {
        // Masking with 0xFF turns bytes 128 to 255 into non-negative ints, so they are not
        // mistaken for -1.
        byte[] bytesRead = fRemoteStream.read(1);
        // An empty chunk means the remote stream has ended.
        return bytesRead.length == 0 ? -1 : bytesRead[0] & 0xFF;
    }

    @Override
    public int read(final byte[] chunk) throws IOException {
        return read(chunk, 0, chunk.length);
    }

    @Override
    public int read(final byte[] chunk, final int offset, final int bytesToRead) throws IOException {
        // The reply may be shorter than requested; only its length is copied and reported.
        byte[] bytesRead = fRemoteStream.read(bytesToRead);
        // A zero-length request returns 0, not -1, because an empty reply is then expected.
        if (bytesRead.length == 0 && bytesToRead > 0) {
            return -1;
        }

        System.arraycopy(bytesRead, 0, chunk, offset, bytesRead.length);
        return bytesRead.length;
    }

    @Override
    public void close() throws IOException {
        fRemoteStream.close();
        super.close();
    }
}
