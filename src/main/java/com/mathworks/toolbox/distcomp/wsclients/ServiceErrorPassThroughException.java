/*
 * Wraps a service exception from the web services client, keeping it both as the cause and in a
 * field so that its text can be carried into this exception's own messages.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.MathWorksServiceException;

/**
 * An exception that is thrown when a web service fails.
 */
public class ServiceErrorPassThroughException extends WebServiceException
{
    private final MathWorksServiceException fMathWorksServiceException;
    
    public ServiceErrorPassThroughException(final MathWorksServiceException serviceException) 
    {
        super(serviceException);
        fMathWorksServiceException = serviceException;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // A new ServiceError ID is built on each call from the wrapped exception's current
        // message, rather than cached at construction.
        return new webservices.ServiceError(fMathWorksServiceException.getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return new webservices.ServiceError(fMathWorksServiceException.getLocalizedMessage());
    }
}
