/*
 * Event that reports a session shutdown. Its source is the ShutdownHandler, and it carries a
 * NORMAL or ERROR state plus an optional error message. The two-argument constructor leaves the
 * message null and accepts either state, so getErrorMsg can return null even for ERROR.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

import java.util.EventObject;

public class SessionShutdownEvent extends EventObject {
    private final ShutdownState fShutdownState;
    private final HasI18nMatlabIdentifiedMessage fErrorMsg;
    
    public enum ShutdownState {
        NORMAL, ERROR
    };

    public SessionShutdownEvent(final ShutdownHandler source, final ShutdownState shutdownState){
        super(source);
        fShutdownState = shutdownState;
        fErrorMsg = null;
    }
    
    public SessionShutdownEvent(final ShutdownHandler source, final ShutdownState shutdownState,
                                final HasI18nMatlabIdentifiedMessage errorMsg){
        super(source);
        fShutdownState = shutdownState;
        fErrorMsg = errorMsg;
    }
    

    public ShutdownState getShutdownState() {
        return fShutdownState;
    }
    
    public HasI18nMatlabIdentifiedMessage getErrorMsg() {
        return fErrorMsg;
    }
}
