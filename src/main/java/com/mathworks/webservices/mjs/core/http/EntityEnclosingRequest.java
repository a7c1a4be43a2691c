/*
 * Models an HTTP request that can carry a body. Content is wrapped as a RequestContent, checked to
 * be non-null, allowed only for POST or PUT, and then attached to the Commons HttpClient method
 * when getRequest builds it. The byte-array and stream overloads of setRequestContent both lead
 * into the RequestContent overload, so its checks cover every path, including the four-argument
 * constructor.
 */
package com.mathworks.webservices.mjs.core.http;

import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;

import java.io.InputStream;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * This a http request with a request entity. A method body can be set
 * for PUT and POST methods
 *
 */
public class EntityEnclosingRequest extends HttpRequest {
    private RequestEntity requestContent;
    
    public EntityEnclosingRequest(HttpMethodName httpMethodName, String endpoint, String resourcePath) {
        super(httpMethodName, endpoint, resourcePath);
    }
    
    public EntityEnclosingRequest(HttpMethodName httpMethodName, String endpoint, String resourcePath,
            RequestContent requestContent) {
        super(httpMethodName, endpoint, resourcePath);
        setRequestContent(requestContent);
    }
    
    public void setRequestContent(RequestContent requestContent) {
        if (requestContent == null) {
            throw new IllegalArgumentException("RequestContent cannot be null");
        }
        
        // The check runs after the superclass constructor has set the method name, which is why
        // the constructor that takes content can call this safely; any other method name given
        // content fails here instead of later when the request is built.
        if (getHttpMethodName() != HttpMethodName.POST && getHttpMethodName() != HttpMethodName.PUT) {
            throw new IllegalArgumentException("Method body can only be added to a PUT or POST methods");
        }
        
        this.requestContent = requestContent;
    }
    
    public void setRequestContent(InputStream contentStream, long contentLength, String contentType) {
        setRequestContent(new RequestContent(contentStream, contentLength, contentType));
    }
    
    public void setRequestContent(byte[] requestContent, String contentType) {
        setRequestContent(new RequestContent(requestContent, contentType));
    }

    public RequestEntity getRequestContent() {
        return this.requestContent;
    }
    
    @Override
    public HttpMethodBase getRequest(boolean refresh) {
        // The base method is cast to EntityEnclosingMethod so an entity can be set on it; when no
        // content was set, it is returned with no entity attached.
        EntityEnclosingMethod baseMethod = (EntityEnclosingMethod) super.getRequest(refresh);
        if (getRequestContent() != null) {
            baseMethod.setRequestEntity(getRequestContent());
        }
        return baseMethod;
    } 
}
