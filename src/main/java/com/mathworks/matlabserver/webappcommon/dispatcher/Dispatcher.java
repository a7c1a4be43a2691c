package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

/**
 * Dispatchers receive request payloads and return the response payloads. Which destination to use is decided in the
 * concrete implementation. In this interface, the dispatch method is meant for publicly accessible calls, whereas
 * dispatchSecure is meant for calls after an authenticated session has been established.
 */
public interface Dispatcher {

    /**
     * "Secure" means with an authenticated session
     * @param payload JsonRequestPayload message sent in by clients
     * @return result in JsonResponsePayload
     */
    public abstract JsonResponsePayload dispatchSecure(JsonRequestPayload payload);

    /**
     * Meant for publicly accessible calls
     * @param payload JsonRequestPayload message sent in by clients
     * @return result in JsonResponsePayload
     */
    public abstract JsonResponsePayload dispatch(JsonRequestPayload payload);
}
