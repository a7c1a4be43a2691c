package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;

/**
 * An exception that is thrown when a web service returns an "unknown host" message.
 */
public class WSUnknownHostException extends SimpleWebServiceException
{
    /**
     * Constructs a new WSUnknownHostException
     * @param cause      exception to pass through
     * @param hostName   name of unknown host
     */
    public WSUnknownHostException(final Throwable cause, 
                                  final String    hostName)
    {
        // The host name is inserted into the message text. WebServiceInvoker passes the
        // UnknownHostException's message here.
        super(new webservices.UnknownHost(hostName), cause);
    }
}
