/*
 * Session event that also carries a SessionService alongside its SessionInfo, built only within
 * this package.
 */
package com.mathworks.toolbox.distcomp.pmode;

public final class SessionEndedEvent extends SessionEvent {
    private final SessionService fSessionService;
    
    SessionEndedEvent(final SessionInfo sessionInfo, final SessionService sessionService) {
        super(sessionInfo);
        
        fSessionService = sessionService;
    }
    
    public SessionService getSessionService() {
        return fSessionService;
    }
}
