/*
 * Maps each operation to the sc.exe verb that createServiceControlCommand places right after the
 * server argument; for example, UNINSTALL runs delete.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

enum WindowsServiceControlOperation
{
    INSTALL("create"),
    START("start"),
    STOP("stop"),
    UNINSTALL("delete"),
    QUERY("query");

    private final String fScCommandString;

    private WindowsServiceControlOperation(final String scCommandString)
    {
        fScCommandString = scCommandString;
    }

    String getScCommandString()
    {
        return fScCommandString;
    }
}
