/*
 * Shared base of the request message objects: subclasses inherit the uuid that MLSMessage exposes,
 * and the subclasses' equals methods never compare it.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * Base of the message data objects: holds the uuid that pairs a response with its request.
 */
@ExposeClass
public abstract class AbstractMessageDO implements MLSMessage {

    private static final long serialVersionUID = 1L;

    private String uuid;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
