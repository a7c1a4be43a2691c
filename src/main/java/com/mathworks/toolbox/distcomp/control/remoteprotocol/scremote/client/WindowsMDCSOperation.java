/*
 * Lists the four service operations, each paired with the lower-case word that names it.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

/**
 * The operations on the remote execution service of a Windows host, as messages name them.
 */
enum WindowsMDCSOperation {
    INSTALL("install"),
    START("start"),
    STOP("stop"),
    UNINSTALL("uninstall");

    /**
     * The word as given to the constructor, for example "install" for INSTALL.
     */
    private final String fMDCSOperation;

    WindowsMDCSOperation(final String mdcsOperation) {
        fMDCSOperation = mdcsOperation;
    }

    String getMDCSOperation() {
        return fMDCSOperation;
    }
}
