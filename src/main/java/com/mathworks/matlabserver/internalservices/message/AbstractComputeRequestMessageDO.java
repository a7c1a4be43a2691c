/*
 * Base for requests that carry a compute token, implementing MLSComputeMessage with a plain field;
 * MessageContainerUtil reads and fills this token through that interface.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.annotations.ExcludeField;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;

/**
 * Implementing MLSComputeMessage by service classes who define request messages that require a compute token.
 */
@ExposeClass
public class AbstractComputeRequestMessageDO extends AbstractMessageDO implements MLSComputeMessage {

    /**
     * Null until set. MessageContainerUtil.addComputeToken writes it only while it is null, so a
     * token set earlier is kept.
     */
    @ExcludeField
    private ComputeTokenDO computeToken;
    
    @Override
    public ComputeTokenDO getComputeToken() {
        return computeToken;
    }

    @Override
    public void setComputeToken(ComputeTokenDO computeToken) {
        this.computeToken = computeToken;
    }
}
