/*
 * Turns an HttpResponse into a result object whose type each implementation chooses.
 */
package com.mathworks.webservices.mjs.core.http;

import com.mathworks.webservices.client.core.http.HttpResponse;

public interface GDSResponseHandler {
    public Object handleResponse(HttpResponse response);
}
