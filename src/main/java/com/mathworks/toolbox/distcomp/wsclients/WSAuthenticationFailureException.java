/*
 * Web service failure reported as an authentication error, with the service exception kept as the
 * cause under a fixed AuthFailure message.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.MathWorksServiceException;

public class WSAuthenticationFailureException extends SimpleWebServiceException
{
    /**
     * Constructor
     * @param serviceException exception to pass through
     */
    public WSAuthenticationFailureException(final MathWorksServiceException serviceException)
    {
        super(new webservices.AuthFailure(), serviceException);
        
        // The invoker shown creates this exception only for status code 401, so the assertion
        // holds there; when assertions are enabled, any other status fails here.
        assert(serviceException.getStatusCode() == 401) : "Exception must be caused by an authentication failure";
    }
}
