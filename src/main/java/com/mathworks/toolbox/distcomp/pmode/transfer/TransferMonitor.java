package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Helps transfer implementations validate their state changes 
 * and produce TransferErrors.
 * For internal use only
 *
 */
public interface TransferMonitor {

	/**
	 * Tells the monitor that there was an error outside the local Matlab.
	 * 
	 * @param error 	error that occurred outside the local MATLAB
	 */
	public void setOutsideLocalMError( TransferError error );

	/**
	 * Returns the error that ended the transfer, or null if there has been none. 
	 */
	public TransferError getOutsideLocalMError();

	/**
	 * Indicates our local Matlab completed exceptionally.
	 * This call will automatically forward the error to 
	 * the second process.
	 * @param errorIdentifier
	 * @param errorMessage
	 */
	public void setLocalMError(String errorIdentifier,
			String errorMessage);

	/**
	 * Indicates our local Matlab completed exceptionally.
	 * This call will automatically forward the error to 
	 * the second process.
	 * @param error
	 */
	public void setLocalMError(TransferErrorMessage error);

	/**
	 * Marks that we are ready and sends a TransferReady packet to the 
	 * remote side. 
	 */
	public void setLocalReady();

	/** 
	 * Did the remote process say it was ready?
	 * @return isRemoteReady
	 */
	public boolean isRemoteReady();

	/** 
	 * Tells this object that the remote side has asserted that it is ready. 
	 * When the local side is also ready, we will notify the remote side
	 * that we are ready. 
	 */
	public void setRemoteReady();

	/**
	 * Tells this object that we finished working with the transfer. 
	 * The remote side is notified that we have finished.
	 */
	public void setLocalFinished();

	/** 
	 * Did the remote process say it was finished?
	 * @return isRemoteFinished
	 */
	public boolean isRemoteFinished();

	/**
	 * Tells this object that the remote has asserted that the transfer is finished. 
	 * When the local side is also finished, we will notify the 
	 * TransferCompletedListener that the entire transfer has completed.
	 */
	public void setRemoteFinished();

}
