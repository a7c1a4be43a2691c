package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.MathWorksClientException;

/**
 * An exception that is thrown when a web service client fails.
 */
public class ClientErrorException extends SimpleWebServiceException
{
    public ClientErrorException(final MathWorksClientException clientException)
    {
        // The message is a fixed client-error entry. The details of the failure are kept only on
        // the chained cause.
        super(new webservices.ClientError(), clientException);
    }
}
