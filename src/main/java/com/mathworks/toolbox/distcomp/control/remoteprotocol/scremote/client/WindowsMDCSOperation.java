package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

/**
 * The operations on the MDCS remote execution service of a Windows host, each with the word that
 * names it in messages.
 */
enum WindowsMDCSOperation
{
    INSTALL("install"),
    START("start"),
    STOP("stop"),
    UNINSTALL("uninstall");

    private final String fMDCSOperation;

    private WindowsMDCSOperation(final String mdcsOperation)
    {
        fMDCSOperation = mdcsOperation;
    }

    String getMDCSOperation()
    {
        return fMDCSOperation;
    }
}
