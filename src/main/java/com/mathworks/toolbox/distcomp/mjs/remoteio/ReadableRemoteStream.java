/*
 * Declares the remote calls for pulling a stream in chunks and closing it.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.IOException;
import java.rmi.Remote;

public interface ReadableRemoteStream extends Remote {
    public byte[] read(int bytesToRead) throws IOException;

    public void close() throws IOException;
}
