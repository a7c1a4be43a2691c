/*
 * Base of the service-control exceptions. It adds an error code and the sc output that led to the
 * error, while subclasses supply the message IDs.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

public abstract class WindowsServiceControlException
    extends DispatchException
{
    private final String fCommandOutput;
    private final WindowsServiceControlError fError;

    WindowsServiceControlException(final String scCommandOutput, final WindowsServiceControlError error)
    {
        super();

        fCommandOutput = scCommandOutput;
        fError = error;
    }

    /**
     * Used when a failure was not diagnosed from output: the output is empty and the error is
     * UNKNOWN.
     */
    WindowsServiceControlException(final Exception e)
    {
        super(e);

        fCommandOutput = "";
        fError = WindowsServiceControlError.UNKNOWN;
    }

    WindowsServiceControlException()
    {
        super();

        fCommandOutput = "";
        fError = WindowsServiceControlError.UNKNOWN;
    }

    public WindowsServiceControlError getError()
    {
        return fError;
    }

    /**
     * Package-private, so only classes in this package, such as the diagnosed subclass, read the
     * raw output.
     */
    String getCommandOutput()
    {
        return fCommandOutput;
    }
}
