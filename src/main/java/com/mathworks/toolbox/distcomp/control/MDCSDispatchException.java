/*
 * Reports that a command could not be dispatched to a host, building its text from the command's
 * toString(), the host name and the cause's message.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.DispatchException;

public final class MDCSDispatchException extends DispatchException
{
    private final MDCSCommand fCommand;
    private final String fHostName;
    
    public MDCSDispatchException(
            final MDCSCommand command, 
            final String hostName, 
            final Exception e)
    {
        super(e);
        fCommand = command;
        fHostName = hostName;
    }
    
    @Override
    protected BaseMsgID getFilledMessage()
    {
        return new remote.MDCSDispatch(
                fCommand.toString(),
                fHostName,
                getCause().getMessage());
    }

    /**
     * Same as the plain form, but uses the cause's localized message.
     */
    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return new remote.MDCSDispatch(
                fCommand.toString(),
                fHostName,
                getCause().getLocalizedMessage());
    }
}
