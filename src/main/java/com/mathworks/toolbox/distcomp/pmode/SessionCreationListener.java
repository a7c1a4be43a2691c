/*
 * Callbacks for stages of a session: about to start, starting, created, and failed to start.
 */
package com.mathworks.toolbox.distcomp.pmode;

public interface SessionCreationListener {
    public void sessionCreated(final SessionCreatedEvent event);
    
    public void sessionStarting(final SessionEvent event);
    
    public void sessionFailedToStart(final SessionEvent event);

    public void sessionAboutToStart(final SessionEvent event);
}
