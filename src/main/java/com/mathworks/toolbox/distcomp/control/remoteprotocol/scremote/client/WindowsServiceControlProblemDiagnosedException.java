/*
 * Exception for a failure recognised from sc output. Its message ID is built once from that output
 * and the error's name, e.g. "PERMISSION_DENIED".
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

public final class WindowsServiceControlProblemDiagnosedException
    extends WindowsServiceControlException
{
    private final BaseMsgID fBaseMsgID;

    WindowsServiceControlProblemDiagnosedException(final WindowsServiceControlError error, final String commandOutput)
    {
        super(commandOutput, error);

        // Reads the output back through getCommandOutput after the super call has stored it. The
        // same ID backs both message forms.
        fBaseMsgID = new remote.WindowsServiceControlProblemDiagnosed(getCommandOutput(), error.toString());
    }

    @Override
    protected BaseMsgID getFilledMessage()
    {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return fBaseMsgID;
    }
}
