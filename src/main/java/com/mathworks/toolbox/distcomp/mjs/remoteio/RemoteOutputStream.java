/*
 * Declares the remote calls that let another process write bytes into a stream held here, and
 * close it. RMI failures arrive as RemoteException, a subclass of IOException, so the declared
 * IOException covers them.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.IOException;
import java.rmi.Remote;

/**
 * An output stream of one process that another process writes to over RMI.
 */
public interface RemoteOutputStream extends Remote {

    void write(byte[] b, int off, int len) throws IOException;

    void write(byte[] b) throws IOException;

    void write(int b) throws IOException;

    void close() throws IOException;
}
