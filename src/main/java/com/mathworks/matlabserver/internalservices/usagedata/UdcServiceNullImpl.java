/*
 * No-op implementation of UdcService: every recording, reporting and token method returns without
 * doing anything, and isConnected always reports false, so code that checks it sees no connection.
 */
package com.mathworks.matlabserver.internalservices.usagedata;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

import java.util.Calendar;

public class UdcServiceNullImpl implements UdcService {
    
    @Override
    public void recordUsageData(String sessionId, Calendar time, String componentId, String eventId, String eventData) {}   

    @Override
    public void recordUsageDataForUser(String userId, MessageContainerDO messages) {}
   
    @Override
    public void recordUsageDataForUser(String userId, String componentId, String eventId, String eventData) {}
    
    @Override
    public void reportUsageData() {}
    @Override
    public void setServiceToken(String serviceToken) {}

    @Override
    public boolean isConnected() { return false; }
}
