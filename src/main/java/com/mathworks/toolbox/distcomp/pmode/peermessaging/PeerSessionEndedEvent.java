package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

import java.util.EventObject;

/**
 * Its source is the ending PeerSession; it keeps only the shutdown event's error message.
 */
public final class PeerSessionEndedEvent extends EventObject
{
    private final HasI18nMatlabIdentifiedMessage fErrorMsg;
    
    PeerSessionEndedEvent(PeerSession aSession, SessionShutdownEvent anEvent)
    {
        super(aSession);
        // Taken for both normal and error endings.
        fErrorMsg = anEvent.getErrorMsg();
    }
    
    /**
     * Gets the error message of the shutdown event that ended the session.
     * @return the error message taken from the shutdown event.
     */
    public HasI18nMatlabIdentifiedMessage getErrorMsg()
    {
        return fErrorMsg;
    }
    
}
