/*
 * Session event that also carries the SessionService of the created session; only code in this
 * package can construct it.
 */
package com.mathworks.toolbox.distcomp.pmode;

public final class SessionCreatedEvent extends SessionEvent {
    private final SessionService fSessionService;
    
    SessionCreatedEvent(final SessionInfo sessionInfo, final SessionService sessionService) {
        super(sessionInfo);
        
        fSessionService = sessionService;
    }
    
    public SessionService getSessionService() {
        return fSessionService;
    }
}
