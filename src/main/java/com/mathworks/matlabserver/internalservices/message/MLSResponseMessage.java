/*
 * Contract for responses: an update flag and a single-fault accessor pair.
 * AbstractResponseMessageDO backs the fault with a list and reports its first entry.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;

public interface MLSResponseMessage extends MLSMessage {
    public boolean isUpdate();

    public void setUpdate(boolean isUpdate);

    public MessageFaultDO getFault();

    public void setFault(MessageFaultDO messageFault);
}
