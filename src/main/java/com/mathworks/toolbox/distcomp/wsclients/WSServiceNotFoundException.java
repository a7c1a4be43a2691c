/*
 * Wraps the client's service-not-found exception as its cause, under the fixed, parameterless
 * webservices.ServiceNotFound message, so every instance reads the same.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.ServiceNotFoundException;

public class WSServiceNotFoundException extends SimpleWebServiceException
{
    /**
     * @param serviceNotFound exception to pass through
     */
    public WSServiceNotFoundException(
            final ServiceNotFoundException serviceNotFound)
    {
        super(new webservices.ServiceNotFound(), serviceNotFound);
    }
}
