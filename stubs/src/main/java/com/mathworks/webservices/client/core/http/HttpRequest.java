/*
 * Stand-in for the host's web service client library (not rebuilt here): a request to a service end point, its headers and query parameters, made into a
 * commons-httpclient method when it is sent.
 */
package com.mathworks.webservices.client.core.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

public class HttpRequest {
    private final HttpMethodName httpMethodName;
    private final String endpoint;
    private final String resourcePath;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<NameValuePair> parameters = new ArrayList<>();
    private String clientString;
    private HttpMethodBase request;

    public HttpRequest(HttpMethodName httpMethodName, String endpoint, String resourcePath) {
        this.httpMethodName = httpMethodName;
        this.endpoint = endpoint;
        this.resourcePath = resourcePath;
    }

    public HttpMethodName getHttpMethodName() {
        return httpMethodName;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParameter(String name, String value) {
        parameters.add(new NameValuePair(name, value));
    }

    public void setClientString(String clientString) {
        this.clientString = clientString;
    }

    /** The method to send; made again when refresh is true (a method is sent only once). */
    public HttpMethodBase getRequest(boolean refresh) {
        if (request == null || refresh) {
            final String uri = endpoint + resourcePath;
            switch (httpMethodName) {
            case PUT:
                request = new PutMethod(uri);
                break;
            case POST:
                request = new PostMethod(uri);
                break;
            case DELETE:
                request = new DeleteMethod(uri);
                break;
            default:
                request = new GetMethod(uri);
            }
            request.setQueryString(parameters.toArray(new NameValuePair[0]));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.setRequestHeader(header.getKey(), header.getValue());
                }
            }
            if (clientString != null) {
                request.setRequestHeader("User-Agent", clientString);
            }
        }
        return request;
    }
}
