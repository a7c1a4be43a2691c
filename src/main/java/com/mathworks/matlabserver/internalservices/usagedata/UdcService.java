package com.mathworks.matlabserver.internalservices.usagedata;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

import java.util.Calendar;

/**
 * Component and event identifiers arrive as free-form strings, so nothing here limits them to
 * UdcComponentId or UdcEventType. UdcServiceNullImpl discards everything and reports itself as not
 * connected.
 */
public interface UdcService {
    /** Logs usage data for a specified user
     * @param userId user id
     * @param messages messages to record
     */
    void recordUsageDataForUser(String userId, MessageContainerDO messages);
    
    /** Logs usage data
     * @param sessionId current session id
     * @param time date and time when the usage event occurred
     * @param componentId UDC component ID
     * @param eventId string representing a UDC event type
     * @param eventData data that encapsulates the usage event 
     */
    void recordUsageData(String sessionId, Calendar time, String componentId, String eventId, String eventData);
    
    /** Logs usage data for a specified user
     * @param userId user id
     * @param componentId UDC component ID
     * @param eventId string representing a UDC event type
     * @param eventData data that encapsulates the usage event 
     */
    void recordUsageDataForUser(String userId, String componentId, String eventId, String eventData);
    
    /** Report the recorded usage data */
    void reportUsageData();
    
    /** Set the service token required to communicate with Udc*/
    void setServiceToken(String serviceToken);
    
    /** Is this session connected to Udc
     * @return true if connected, false otherwise
     */
    public boolean isConnected();
}
