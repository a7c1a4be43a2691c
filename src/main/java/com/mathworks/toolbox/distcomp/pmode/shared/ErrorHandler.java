package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * The Error Handler is used to report the status of the Connection and report on errors. These errors are to make the core logic of transient errors easier to be handled
 * by the DistcompSendThread etc.
 *
 */
public interface ErrorHandler {
	/**
	 * This is a read that we want to re-try later, this is a transient error that we will handle.
	 * @param remoteInstance
	 * @param ex
	 */
	public void readError(Instance remoteInstance, Throwable ex);
	
	/**
	 * This is a write that we want to re-try later, this is a transient error that we will handle.
	 * @param remoteInstance
	 * @param ex
	 */
	public void writeError(Instance remoteInstance, Throwable ex);
	
	/**
	 * The local instance should call this method to indicate that the communication with the remoteInstance has been lost
	 * @param remoteInstance
	 * @param ex
	 */
	public void lostCommunication(Instance remoteInstance, Throwable ex);
	
	/**
	 * Notifies that the sendThread was ended by a exception, send thread is the sending thread and Exception might be problematic for the MessagePassingSystem 
	 * @param ex
	 */
	public void executorError(Throwable ex);
	
	/**
	 * The distributor thread used by the MessagePassingSystem has died. 
	 * clients will call this method to notify the MessagePassingSystem
	 * @param theError
	 */
	public void communicationError(Error theError);
	
	/**
	 * Counterpart of deactivate(); it receives the local ShutdownHandler.
	 */
	public void activate(ShutdownHandler local);
	
	/**
	 * deactivate the ErrorHandler
	 */
	public void deactivate();

}
