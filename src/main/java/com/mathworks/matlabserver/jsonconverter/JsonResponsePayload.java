/*
 * A mutable holder, filled by setters, for what a JSON dispatch returns: the request's uuid, the
 * container of response messages and an optional fault for the whole payload.
 */
package com.mathworks.matlabserver.jsonconverter;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;

/**
 * The reply to a JsonRequestPayload: the uuid of the request, the response messages and a fault
 * for the payload as a whole.
 */
@ExposeClass
public class JsonResponsePayload {
    /**
     * Copied from the request so the client can match the reply to it; fault responses built by
     * DispatchUtils leave it unset.
     */
    private String uuid;
    private MessageContainerDO messages;
    /**
     * Null on a normal reply; set, together with an empty message container, when the dispatch
     * failed.
     */
    private MessageFaultDO fault;

    public MessageContainerDO getMessages() {
        return messages;
    }

    public void setMessages(MessageContainerDO messages) {
        this.messages = messages;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public MessageFaultDO getFault() {
        return fault;
    }

    public void setFault(MessageFaultDO fault) {
        this.fault = fault;
    }
}
