package com.mathworks.toolbox.distcomp.pmode;

/**
 * Listener interface that defines the methods a session listener must implement. Listeners are
 * notified of session events via the methods defined here.
 *
 *
 * @see SessionEvent
 */
public interface SessionListener {

    /**
     * Called when the session ends successfully.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session ended event which informs the Listener of how the session ended.
     */
    public void sessionClosed(SessionEndedEvent event);

    
    /**
     * Called when the session ends in an error.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session ended event which informs the Listener of how the session ended.
     */
    public void sessionErrored(SessionEndedEvent event);
    
    
    /**
     * Called when the number of labs in the session changes.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session changed event which informs the listener of how many labs are now in
     * the session.
     */
    public void sessionChangedSize(SessionEvent event);
    
    
    /**
     * Called when the idle timeout of the session changes.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session changed event which informs the listener of the new timeout value.
     */
    public void sessionChangedIdleTimeout(SessionEvent event);


    /**
     * Called when the restart-on-cluster-change property of the session changes.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session changed event which informs the listener of the new property value.
     */
    public void sessionChangedRestartOnClusterChange(SessionEvent event);

    
    /**
     * Called when a session changes from IDLE to BUSY state.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session changed event which informs the listener that the session has become
     * BUSY.
     */
    public void sessionBusy(SessionEvent event);

    
    /**
     * Called when a session changes to IDLE state from BUSY state.
     * <p>
     *  This method will be called on the EDT or a thread which can safely update the GUI. It is
     *  the responsibility of the implementing class to keep this method quick to return.
     * </p>
     * @param event Session changed event which informs the listener that the session is now IDLE.
     */
    public void sessionIdle(SessionEvent event);
}
