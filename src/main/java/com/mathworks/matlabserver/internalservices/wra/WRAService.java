/*
 * Sets a user id for a given id; the caller passes in a list to collect MessageFaultDO entries.
 */
package com.mathworks.matlabserver.internalservices.wra;

import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;

import java.util.List;

public interface WRAService {
    void setUserId(String id, String userId, List<MessageFaultDO> faults);
}
