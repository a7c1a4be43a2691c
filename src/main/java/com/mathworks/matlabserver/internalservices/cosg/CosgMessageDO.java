package com.mathworks.matlabserver.internalservices.cosg;

/**
 * A typed message: a string type tag plus a payload of type T.
 */
public interface CosgMessageDO<T> {
    /**
     * Return a message type.
     */
    public String getType();
    public void setType(final String type);
    /**
     * Return the data (the payload).
     */
    public T getData();
    public void setData(T data);
}
