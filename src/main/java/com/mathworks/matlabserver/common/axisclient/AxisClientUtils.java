package com.mathworks.matlabserver.common.axisclient;

import com.mathworks.matlabserver.common.httpclient.HttpClientUtils;

import org.apache.axis2.client.Options;
import org.apache.axis2.client.Stub;

/**
 * Static helpers that tune an Axis2 client stub in place.
 */
public class AxisClientUtils {
    /**
     * Performs the configuration the Axis client needs:
     *   1) Disables chunking.
     *   2) Sets up an HTTP client with HttpClientUtils and caches it in the ConfigurationContext,
     *      so it is reused across SOAP operations.
     *
     * @param clientStub The Stub of the client requiring the configuration.
     */
    public static void configureClient(Stub clientStub) {
        // Chunking is set on this stub's Options. The HTTP client is stored on the
        // ConfigurationContext, so any stub sharing that context picks it up. Each call creates a
        // new client and replaces any client already cached.
        Options options = clientStub._getServiceClient().getOptions();
        // Disable chunking
        options.setProperty("__CHUNKED__", Boolean.FALSE);

        // Setup a cached HTTP client
        clientStub._getServiceClient().getServiceContext().getConfigurationContext().setProperty(
            "CACHED_HTTP_CLIENT",
            HttpClientUtils.createHttpClient());
    }

    /**
     * Configure the AXIS client socket and connection timeout.
     *
     *  SO_TIMEOUT -
     *     Set the socket timeout
     *
     *  CONNECTION_TIMEOUT -
     *     Set the timeout until a connection is established
     *
     * @param clientStub the stub to configure
     * @param timeOutInMillis timeout value in ms.
     */
    public static void configureClientTimeout(final Stub clientStub, final Integer timeOutInMillis) {
        // Setup socket timeout
        clientStub._getServiceClient().getServiceContext().getConfigurationContext().setProperty(
            "SO_TIMEOUT",
            timeOutInMillis);

        // Setup connection timeout
        clientStub._getServiceClient().getServiceContext().getConfigurationContext().setProperty(
            "CONNECTION_TIMEOUT",
            timeOutInMillis);
    }
}
