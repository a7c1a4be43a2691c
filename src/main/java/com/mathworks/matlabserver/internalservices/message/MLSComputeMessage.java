/*
 * Contract for messages that carry a compute token; MessageContainerUtil uses it to find and fill
 * tokens across a container.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;

public interface MLSComputeMessage extends MLSMessage {
    public ComputeTokenDO getComputeToken();

    public void setComputeToken(ComputeTokenDO computeToken);
}
