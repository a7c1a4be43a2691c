/*
 * Generic request holding a type name and a payload; it only stores and returns both, with no
 * checks linking them.
 */
package com.mathworks.matlabserver.internalservices.cosg;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * A request whose type is handled by the Cosg registry instead of the message identifier map; its
 * data is of the registry's request class for that type.
 */
@ExposeClass
public class CosgRequestMessageContainerDO<T> extends AbstractComputeRequestMessageDO implements CosgMessageDO<T> {

    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * T is erased at runtime, so nothing here records the payload's class; whoever reads the data
     * must choose that class from type.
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

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }
}
