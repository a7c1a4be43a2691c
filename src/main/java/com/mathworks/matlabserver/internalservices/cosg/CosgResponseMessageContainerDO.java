/*
 * Generic response holding a type name and a payload, stored and returned without checks.
 */
package com.mathworks.matlabserver.internalservices.cosg;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * The response to a CosgRequestMessageContainerDO; its data is of the registry's response class for
 * its type.
 */
@ExposeClass
public class CosgResponseMessageContainerDO<T> extends AbstractResponseMessageDO implements CosgMessageDO<T> {

    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * T is erased at runtime, so the payload's class has to be chosen from type by whoever reads
     * it.
     */
    private T data;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * The message type is the type this response is registered under.
     */
    public String getMessageType() {
        // Returns the same field as getType, so setType changes both.
        return type;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }
}
