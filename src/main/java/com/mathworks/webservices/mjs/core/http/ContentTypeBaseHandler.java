package com.mathworks.webservices.mjs.core.http;

import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler that passes responses to other handlers based on the content-type. 
 * Empty response body should be handled in the default case ("*"/"*") if not defined handlers will throw exception
 *
 */
public class ContentTypeBaseHandler implements GDSResponseHandler{
    private Map<String, GDSResponseHandler> handlers;
    
    public ContentTypeBaseHandler() {
        handlers = new HashMap<String, GDSResponseHandler>();
    }
    
    /**
     * Sets the handler responsible for a particular content type
     * 
     * @param contentType
     * @param handler
     */
    public void setResponseHandler(String contentType, GDSResponseHandler handler) {
        this.handlers.put(contentType, handler);
    }
    
    public void removeResponseHandler(String contentType) {
        this.handlers.remove(contentType);
    }
    
    @Override
    public Object handleResponse(HttpResponse response) {
        GDSResponseHandler handler = null;
        
        String contentType = (String) response.getHeaders().get("Content-Type");
        if (contentType != null && !contentType.isEmpty()) {
            // Exact string match first; a value with parameters such as "text/xml; charset=UTF-8"
            // then falls back to the handler registered under its media type alone.
            handler = this.handlers.get(contentType);
            int paramStart = contentType.indexOf(';');
            if (handler == null && paramStart >= 0) {
                handler = this.handlers.get(contentType.substring(0, paramStart).trim());
            }
        }
        
        if (handler == null) {
            handler = this.handlers.get("*/*");
        }
        
        if (handler == null) {
            throw new MathWorksClientException("No handler set for content type " + contentType);
        }
        
        return handler.handleResponse(response);
    }
}
