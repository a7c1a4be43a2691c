/*
 * Stand-in for the host's web service client library (not rebuilt here): the status, headers and body of an answer.
 */
package com.mathworks.webservices.client.core.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

public class HttpResponse {
    private final int statusCode;
    private final Map<String, Object> headers;
    private final byte[] body;

    public HttpResponse(int statusCode, Map<String, Object> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public InputStream getResponseBody() {
        return new ByteArrayInputStream(body);
    }
}
