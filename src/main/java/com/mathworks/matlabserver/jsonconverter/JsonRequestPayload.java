/*
 * Bundles a compute token, a uuid string and a message container into one request body. With
 * default Gson naming the field names become JSON keys, which is why ConvertUtils.getUuid looks
 * for "uuid".
 */
package com.mathworks.matlabserver.jsonconverter;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;

/**
 * ExposeClass stops CustomExclusionStrategy from skipping this class. There is no explicit
 * constructor, so all three fields start null.
 */
@ExposeClass
public class JsonRequestPayload {
    private ComputeTokenDO computeToken;
    private String uuid;
    private MessageContainerDO messages;

    public MessageContainerDO getMessages() {
        return messages;
    }

    public void setMessages(MessageContainerDO messages) {
        this.messages = messages;
    }

    public ComputeTokenDO getComputeToken() {
        return computeToken;
    }

    public void setComputeToken(ComputeTokenDO computeToken) {
        this.computeToken = computeToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
