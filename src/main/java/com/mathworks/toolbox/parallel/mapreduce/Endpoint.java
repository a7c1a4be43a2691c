/*
 * Immutable pair of a socket address and the folder that address is relative to. The socket layer
 * reads the address through toString and the folder through getBaseFolderAsString.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import java.io.File;

/**
 * Address of an interprocess socket, such as "ipc://name/endpoint", with the folder that the
 * address is relative to.
 */
public final class Endpoint {

    private final String fAddress;
    private final File fBaseFolder;

    public Endpoint(String address, File baseFolder) {
        fAddress = address;
        fBaseFolder = baseFolder;
    }

    public String getBaseFolderAsString() {
        // A relative folder is resolved against the current working directory.
        return fBaseFolder.getAbsolutePath();
    }

    /**
     * The address, as the native socket layer takes it.
     */
    @Override
    public String toString() {
        return fAddress;
    }
}
