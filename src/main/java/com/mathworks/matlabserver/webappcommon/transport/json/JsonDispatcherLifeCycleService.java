package com.mathworks.matlabserver.webappcommon.transport.json;

import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

import javax.servlet.http.HttpServletRequest;

/**
 * JsonServlet calls preDispatch and then postDispatch around each dispatch. postDispatch also
 * receives null when no service path matched, and it is skipped if dispatch throws.
 */
public interface JsonDispatcherLifeCycleService {

    /**
     * Invoked just before the message is dispatched. Inserts extra preprocessing before sending messages to backend.
     */
    public void preDispatch(HttpServletRequest request, JsonRequestPayload requestPayload);

    /**
     * Invoked just after the response of the dispatch has been received.
     */
    public void postDispatch(HttpServletRequest request, JsonResponsePayload responsePayload);

}
