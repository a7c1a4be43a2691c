/*
 * Tracks one transfer through four flags (local and remote ready, local and remote finished) and a
 * stored error. Outgoing TransferReady, TransferFinished and TransferError packets all carry this
 * monitor's sequence number and go to the single destination through the output group. The
 * transfer is complete once both sides are finished or an error is recorded. At that point the
 * completion listener is called on the listener executor, at most once per monitor. Every public
 * state method is synchronized on the monitor, and after an error the ready and finished setters
 * do nothing.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Tracks the state of an ongoing transfer.
 *
 */
class TransferMonitorImpl implements TransferMonitor {

	private ExecutorService fListenerExec ;
	private ErrorHandler fErrorHandler ;
	protected RoleOutputGroup fOutGroup ;
	/**
	 * Fixed for the monitor's lifetime; the listener receives it so the manager's onCompleted can
	 * tell this transfer from a later one.
	 */
	private final long fTransferSeqNumber ;
	protected ProcessInstance fDestID ;
	
	
	private TransferCompletedListener fListener ;
	/**
	 * Non-null means the transfer ended abnormally; it also makes getIsCompleted true, which
	 * blocks every later state change.
	 */
	private TransferError fError ;
	private boolean fIsRemoteReady ;
	private boolean fIsLocalReady ;
	private boolean fIsLocalFinished ;
	private boolean fIsRemoteFinished ;

	TransferMonitorImpl( ExecutorService ListenerExec,
			ErrorHandler ErrorHandler, long TransferSeqNumber,
			RoleOutputGroup OutGroup, ProcessInstance DestID,
			TransferCompletedListener Listener )
	{ 
		fListenerExec = ListenerExec ;
		fErrorHandler = ErrorHandler ;
		fTransferSeqNumber = TransferSeqNumber ; 
		fOutGroup = OutGroup ; 
		fDestID = DestID ;
		
		fIsLocalReady = false; 
		fIsRemoteReady = false; 
		fIsLocalFinished = false; 
		fIsRemoteFinished = false; 
		fListener = Listener ; 
	}

	@Override
    public synchronized void setOutsideLocalMError( TransferError error ) {
		// The first error wins, and an error arriving after normal completion is dropped, so the
		// listener is never notified twice.
		if ( getIsCompleted() ) {
			return ; 
		} 

		fError = error ; 
		PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Abnormal completion of data transfer due to a non-local Matlab error: " 
					+ error.getErrorIdentifier() + " " + error.getErrorMessage() ) ;
		
		completedAbnormally();
		
		// The error came from outside, so we don't forward it to the remote side.
	}

	@Override
    public synchronized TransferError getOutsideLocalMError() {
		return fError ; 
	}

	@Override
    public synchronized void setLocalMError ( String errorId, String errorMessage ) {
		if ( getIsCompleted() ) {
			return ; 
		} 

		// The error is built with this transfer's sequence number and sent on, so the remote
		// manager's dispatch matches it and passes it to its own monitor as an outside error.
		fError = new TransferError( fTransferSeqNumber, errorId, errorMessage ) ;
		fOutGroup.sendTo( fDestID, fError );
		
		PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Abnormal completion of data transfer due to a local Matlab error: " 
					+ errorId + " " + errorMessage ) ;
		
		completedAbnormally();
	}
	
	@Override
    public synchronized void setLocalMError( TransferErrorMessage message ) {
		if ( getIsCompleted() ) {
			return ; 
		} 

		fError = new TransferError( fTransferSeqNumber, message ) ;
		fOutGroup.sendTo( fDestID, fError );
		PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Abnormal completion of data transfer due to a local Matlab error: " 
					+ message.getMessageID() + " " + message.getMessage() ) ;
		completedAbnormally();
	}

	@Override
    public synchronized void setLocalReady() {
		// TransferReady is sent at most once from here, and not at all once an error has been
		// recorded.
		if ( !fIsLocalReady )  
		{
			if ( fError != null ) {
				return ; 
			}
			fIsLocalReady = true ; 
			fOutGroup.sendTo( fDestID, new TransferReady( fTransferSeqNumber ) ) ;
		}
	}

	@Override
    public synchronized boolean isRemoteReady() {
		return fIsRemoteReady ; 
	}
	
	@Override
    public synchronized void setRemoteReady() {
		if ( ! fIsRemoteReady ) 
		{
			if ( fError != null ) {
				return ; 
			}
			fIsRemoteReady = true ; 
			// If we were already ready, another TransferReady goes out: local-then-remote order
			// sends two packets, remote-then-local sends one.
			if( fIsLocalReady )
			{
				fOutGroup.sendTo( fDestID, new TransferReady( fTransferSeqNumber ) ) ;
			}
		}
	}

	@Override
    public synchronized void setLocalFinished() {
		if ( ! fIsLocalFinished ) 
		{
			if ( fError != null ) {
				return ; 
			}
			fIsLocalFinished = true ;
			
			// The packet is sent before the completion check, and normal completion fires only on
			// whichever of setLocalFinished and setRemoteFinished runs second, since each setter
			// runs its body once.
			fOutGroup.sendTo( fDestID, new TransferFinished( fTransferSeqNumber ) );
				PackageInfo.LOGGER.log( DistcompLevel.TWO, "Transfer completed normally on the local side." ) ;
				if( getIsCompleted() ) {
					completedNormally();
				}
		}
		
	}
	
	@Override
    public synchronized boolean isRemoteFinished() {
		return fIsRemoteFinished ; 
	}

	@Override
    public synchronized void setRemoteFinished() {
		if ( ! fIsRemoteFinished ) 
		{
			if ( fError != null ) {
				return ; 
			}
			fIsRemoteFinished = true ;
			PackageInfo.LOGGER.log( DistcompLevel.TWO, "Transfer completed normally on the remote side." ) ;
			if( getIsCompleted() )
			{
				completedNormally();
			}
			
		}
	}


	// /////////////////////////////////////
	// public methods that aren't interface
	// /////////////////////////////////////

	public long getTransferSeqNumber() {
		return fTransferSeqNumber ;
	}
	
	// /////////////////////////////////////
	// private helpers
	// /////////////////////////////////////
	
	/** Returns true if an error has happened or
	 * if both the local and the remote side are finished. 
	 */
	private boolean getIsCompleted() {
		// An error counts as completion, so the abnormal and normal paths share the same guard.
		return ( ( fIsLocalFinished && fIsRemoteFinished ) 
				|| ( fError != null ) ) ; 
	}

	private void completedNormally() {
		notifyListener() ;
	}

	// We've had one side or the other have an error, or the session has been destroyed.
	private void completedAbnormally() {
		// Reset our state flags. 
		fIsLocalReady = false; 
		fIsLocalFinished = false; 
		fIsRemoteFinished = false; 
		fIsRemoteReady = false ; 
		
		notifyListener() ;
	}
	
	private void notifyListener()
	{
		// With no listener, completion is recorded but nobody is notified.
		if ( fListener == null ) {
			return;
		} 
		
		try
		{
			fListenerExec.execute( new Runnable(){
				// The listener is called on the listener executor.
				final TransferCompletedListener fMyListener = fListener;

				@Override
				public void run()
				{
					try{
						
						// A Throwable from the listener is logged and swallowed so it cannot kill
						// the executor thread.
						fMyListener.transferCompleted( fTransferSeqNumber );
					}catch(Throwable t){
						// Don't let a failing listener mess up this thread.
						PackageInfo.LOGGER.log(DistcompLevel.ONE, "TransferCompletedListener threw a Throwable.", t);
					}
				}
			});
		}
		catch(RejectedExecutionException e) {
			// If the executor refuses the task, for example after shutdown, the listener is never
			// called and the error handler gets the exception instead.
			fErrorHandler.executorError( e );
		}
		
	}

}
