/*
 * Base session event holding one SessionInfo; its getter is final, so subclasses only add data.
 */
package com.mathworks.toolbox.distcomp.pmode;

public class SessionEvent {
    private final SessionInfo fSessionInfo;
    
    SessionEvent(final SessionInfo sessionInfo) {
        super();
        
        fSessionInfo = sessionInfo;
    }
    
    public final SessionInfo getSessionInfo() {
        return fSessionInfo;
    }
}
