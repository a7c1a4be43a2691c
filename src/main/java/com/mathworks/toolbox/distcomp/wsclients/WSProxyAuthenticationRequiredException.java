package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;

/**
 * An exception that is thrown when a web service returns a "Proxy Authentication Required" message.
 */
public class WSProxyAuthenticationRequiredException extends SimpleWebServiceException
{
	/**
	 * Constructor
	 * @param proxyAuthenticationRequiredException exception to pass through
	 */
    public WSProxyAuthenticationRequiredException(
            final ProxyAuthenticationRequiredException proxyAuthenticationRequiredException)
    {
        // Proxy authentication failures get their own message entry, separate from the ordinary
        // 401 authentication failure.
        super(new webservices.ProxyFailure(), proxyAuthenticationRequiredException);
    }
}
