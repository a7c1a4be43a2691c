/*
 * Reads the whole response body into memory as bytes and stores it in a RawByteResponse together
 * with the Content-Length and Content-Type header values; any IOException while reading becomes a
 * MathWorksClientException.
 */
package com.mathworks.webservices.mjs.core.raw;

import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.http.HttpResponse;
import com.mathworks.webservices.mjs.core.http.GDSResponseHandler;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Handler for responses with raw contents. This content will be parsed into a
 * byte array
 *
 */
public class RawByteResponseHandler implements GDSResponseHandler {
    @Override
    public RawByteResponse handleResponse(HttpResponse httpResponse) {
        RawByteResponse resp = new RawByteResponse();
        try {
            resp.setResponseBody(IOUtils.toByteArray(httpResponse.getResponseBody()));
            
            String contentLengthHeader = (String) httpResponse.getHeaders().get("Content-Length");
            // The length is set only when the header is present and non-empty, so a response
            // without it leaves the length unset; a non-numeric value throws
            // NumberFormatException, which this catch does not cover.
            if (contentLengthHeader != null && !contentLengthHeader.isEmpty()) {
                resp.setContentLength(Long.parseLong(contentLengthHeader));
            }
            // Copied as-is, so it is null when the header is absent.
            resp.setContentType((String) httpResponse.getHeaders().get("Content-Type"));
            return resp;
        } catch (IOException e) {
            throw new MathWorksClientException("The client was not able to process the returned response", e);
        }
    }
}
