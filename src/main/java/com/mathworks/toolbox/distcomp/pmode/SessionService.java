package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Interface allowing access to the components of a session.
 *
 *
 */
public interface SessionService {

    public ExecutorService getListenerExecutor();
    
    public ErrorHandler getErrorHandler(); 
    
    /**
     * Unlike hasSessionStarted, this declares no InterruptedException, so callers need not handle
     * interruption.
     */
    public boolean isSessionRunning();
    
    /**
     * Check session started successfully.
     *  
     * @return <tt>true</tt> if the session started successfully, <tt>false</tt> if the
     * startup of the session interrupted.
     */
    public boolean hasSessionStarted() throws InterruptedException;
    
    public ResourceManager getResourceManager();

    public Client getClient();

    public Labs getLabs();
    
    public SessionRoleMapping getRoleMapping();

    public RoleCommunicationGroup getRoleCommGroup();

    public Transfer getTransfer();

    public int getPoolSize();

    /**
     * Return the class that is used to assist pFileDependencies and 
     * pTruncatedPathDependencies commands.
     */
    public FileDependenciesAssistant getFileDependenciesAssistant() throws SessionDestroyedException;
    


    /**
     * Add a SessionListener object. Once added, the added session listener will be invoked
     * whenever needed.
     *
     * @param listener The session listener object to add to the session.
     *
     * @result Return <tt>true</tt> if the listener is added successfully, <tt>false</tt> otherwise.
     */
    public boolean addSessionListener(SessionListener listener);

    
    /**
     * Remove a SessionListener object. If the session listener is removed, the session listener
     * will not be invoked further.
     *
     * @param listener The session listener object to be removed from the session.
     *
     * @result Return <tt>true</tt> if the listener is removed successfully, <tt>false</tt> otherwise.
     */
    public boolean removeSessionListener(SessionListener listener);


    public FutureWaiter getFutureWaiter();

    /**
     * Workers acquired and released are reported through this. SessionInfo.busy asserts that the
     * busy count is positive.
     */
    public SessionWorkerNotifier getSessionWorkerNotifier();

    /**
     * Return the session info on the client side which represents the current information of
     * the session.
     */
    public SessionInfo getClientSessionInfo();

    /**
     * Shut down the session.  A session cannot be restarted after shutdown.
     * @return {@code Future<true>} if the client has been shutdown. {@code Future<false} if the
     *         client is already shutdown. If the shutdown fails, the returned future will throw
     *         ExecutionException.
     */
    public Future<Boolean> shutdown();
    
    /**
     * Sets the idle shutdown timeout. If the number of seconds specified by
     * <tt>timeoutInSeconds</tt> elapses while the session is idle, the session will be shutdown.
     * 
     * @param timeoutInSeconds The number of seconds before shutdown.
     */
    public void setShutdownIdleTimeout(long timeoutInSeconds);


    /**
     * Sets the getRestartOnChange property. If set to true, the session will restart if the
     * pool composition changes.
     * 
     * @param autoRestart whether to automatically restart on cluster change. <tt>true</tt> means
     * restart, <tt>false</tt> means not.
     */
    public void setRestartOnClusterChange(boolean autoRestart);
    
    
    /**
     * Causes the session's idle shutdown timeout to be extended from the current time by the
     * current timeout.
     */
    public void extendShutDownTimeout();
}
