/*
 * Wraps the client's service-unavailable exception as its cause, under the fixed, parameterless
 * webservices.ServiceUnavailable message, so the text never varies with the cause's details.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.ServiceUnavailableException;

public class WSServiceUnavailableException extends SimpleWebServiceException
{
    /**
     * @param serviceUnavailableException exception to pass through
     */
    public WSServiceUnavailableException(
            final ServiceUnavailableException serviceUnavailableException)
    {
        super(new webservices.ServiceUnavailable(), serviceUnavailableException);
    }

}
