/*
 * Stand-in for the host's web service client library (not rebuilt here): the HTTP methods a request is sent with.
 */
package com.mathworks.webservices.client.core.http;

public enum HttpMethodName {
    GET,
    PUT,
    POST,
    DELETE
}
