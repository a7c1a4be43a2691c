/*
 * Finds the SessionDO for a given session id string.
 */
package com.mathworks.matlabserver.internalservices.compute;

public interface SessionLookup {
    SessionDO lookupSessionDataBySessionId(String sessionId);
}
