/*
 * Stand-in for the host's web service client library (not rebuilt here): sends requests with
 * commons-httpclient and reads the whole answer; header names are matched in any case.
 */
package com.mathworks.webservices.client.core.http;

import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.client.core.MathWorksClientException;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class MathWorksHttpClient {
    private final HttpClient client;

    public MathWorksHttpClient(ClientConfiguration configuration) {
        client = new HttpClient(new MultiThreadedHttpConnectionManager());
        client.getHttpConnectionManager().getParams().setConnectionTimeout(configuration.getConnectionTimeout());
        client.getHttpConnectionManager().getParams().setSoTimeout(configuration.getSocketTimeout());
    }

    public HttpResponse execute(HttpRequest request) {
        final HttpMethodBase method = request.getRequest(true);
        try {
            final int status = client.executeMethod(method);
            final Map<String, Object> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : method.getResponseHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            final byte[] body = method.getResponseBody();
            return new HttpResponse(status, headers, body == null ? new byte[0] : body);
        } catch (IOException e) {
            throw new MathWorksClientException("The request could not be sent: " + e.getMessage(), e);
        } finally {
            method.releaseConnection();
        }
    }
}
