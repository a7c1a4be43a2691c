package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.ExecutorService;

/**
 * Coordinates at most one data transfer at a time with one remote process. It routes incoming
 * TransferCommands by sequence number to the current transfer and its monitor. All state is
 * guarded by this object's lock.
 */
class TransferManagerImpl implements TransferManager
{
	private final RoleOutputGroup fOutGroup; // How to communicate with the appropriate process(es) 
	private final ExecutorService fListenerExec; // How to send events to TransferCompletedListener 
	private final ErrorHandler fErrorHandler; // Passed on to monitors for handling executor errors 

	// Object that is managing the data transfer we are currently looking at
	// == null if no data transfer currently
	private DataTransfer fCurrTransfer; // Object that controls the current transfer, if any, that we are processing
	private TransferMonitor fCurrMonitor; // Tracks the state of the current transfer, if any
	private ProcessInstance fCurrDestID; // Destination of the current transfer

	private long fTransferSeqNumber; // What transfer is this?
	
	// Describes most recent unhandled error, if any
	// (Unhandled == it hasn't been passed into a TransferMonitor one way or another)
	private TransferError fStoredError; // What error have we stored?

	// Set when this side initiates a transfer. While set, TransferFinished packets 
	// from the remote side are quietly dropped. 
	private boolean fWaitForLabsObserver; 
	
	TransferManagerImpl( SessionService service, RoleOutputGroup outGroup )
	{
		fOutGroup = outGroup;
		fListenerExec = service.getListenerExecutor();
		fErrorHandler = service.getErrorHandler();

		fCurrDestID = null;
		// Starts at -1 so the first transfer initiated here gets number 0 after the increment.
		fTransferSeqNumber = -1;
		fWaitForLabsObserver = false ;
		fStoredError = null ; 
		
	}
	

	// //////////////////////
	// TransferManager interface
	// //////////////////////

	@Override
    public synchronized TransferMonitorAndStarter initiateTransfer( DataTransfer transfer, int destLabindex, boolean useLabsObserver )
	{
		// Lab indices are 1-based; this check only runs when assertions are enabled.
		assert (1 <= destLabindex ) ;
		
		// Any current transfer is replaced without being cancelled. Its monitor no longer receives
		// commands, and its completion callback no longer matches the sequence number.
		fCurrTransfer = transfer;
		fCurrDestID = ProcessInstance.getLabInstance( destLabindex );
		assert ( fOutGroup.getConnectedProcessInstances().contains( fCurrDestID ) ) ;
		fWaitForLabsObserver = true ;
		
		// Our current transfer has a new sequence number.
		fTransferSeqNumber++;
		
		// The starter variant is used only on the initiating side, because that side also hands
		// out a labs completion observer.
		TransferMonitorAndStarterImpl monitor = new TransferMonitorAndStarterImpl( fListenerExec, fErrorHandler, 
				fTransferSeqNumber, fOutGroup, fCurrDestID, getCompletedListener() );
		fCurrMonitor = monitor ;

		// Without a labs observer, completion is observed through MATLAB instead.
		if ( !useLabsObserver ) {
			MatlabRefStore.getMatlabRef().eval( "", new TransferCompletionObserver( fCurrMonitor ) );
		}

		// Prepare for transfer
		fCurrTransfer.prepareForTransfer( fTransferSeqNumber, fCurrDestID );
		
		// This must run after fCurrMonitor and fTransferSeqNumber are set. An error stored while
		// idle with this or a later number ends the new monitor at once.
		handleStoredErrorsWhenStartingTransfer(); 

		return monitor;
	}
	
	@Override
	public synchronized TransferMonitor respondToTransferInitiation( DataTransfer transfer, long transferSeqNumber )
	{
		fCurrTransfer = transfer;
		// Always set to client while on lab side
		fCurrDestID = ProcessInstance.getClientInstance();
		
		fWaitForLabsObserver = false ;
		
		// The number comes from the initiating side so both ends tag packets the same way. It is
		// not checked against the previous value.
		fTransferSeqNumber = transferSeqNumber ; 

		fCurrMonitor = new TransferMonitorImpl( fListenerExec, fErrorHandler, 
				fTransferSeqNumber, fOutGroup, fCurrDestID, getCompletedListener() );

		// Prepare for transfer
		fCurrTransfer.prepareForTransfer( fTransferSeqNumber, fCurrDestID );

		handleStoredErrorsWhenStartingTransfer(); 
		
		return fCurrMonitor;
	}

	@Override
    public synchronized void dispatch( TransferCommand command, ProcessInstance source )
	{
		boolean serialNumberMatch = ( command.getTransferSeqNumber() == fTransferSeqNumber );
		
		// The idle check comes before the number check, so an error arriving between transfers is
		// stored rather than treated as a mismatch.
		if ( ! isTransferInProgress() ) { 
			handleCommandsWhileIdle ( command ) ; 
			return ; 
		}
		
		if ( !serialNumberMatch ) {
			handleIncorrectSeqNumber ( command ) ;
			return ; 
		}
		
		assertSeqNumber ( command.getTransferSeqNumber() );

		if( command instanceof TransferDataItem ) {
			// This is one of the blocks for the transfer we are currently handling. 
			// Give it to our current transfer.
			TransferDataItem item = ( TransferDataItem )command;
			fCurrTransfer.dispatch( item, source );
		} else if( command instanceof TransferReady ) {
			fCurrMonitor.setRemoteReady();
		} else if( command instanceof TransferFinished ) {
			
			// Only on the side that did not initiate does this packet mark the remote as finished.
			// On the initiating side that flag has to be set some other way.
			if ( fWaitForLabsObserver ) {
				// This side initiated the transfer, so quietly ignore this.
				PackageInfo.LOGGER.log( DistcompLevel.TWO, "Dropping TransferFinished packet." ) ;
				
			} else {
				fCurrMonitor.setRemoteFinished();
			}
			
		} else if( command instanceof TransferError ) {
			// Log the TransferError and hand it to the current monitor. 
			TransferError e = ( TransferError )command;
			PackageInfo.LOGGER.log( DistcompLevel.ONE, "Received a TransferError.  "
				+ "Error ID: " + e.getErrorIdentifier() + ".  "
				+ "Error message: " + e.getErrorMessage() + "." );

			// The monitor ignores this if the transfer has already completed or failed.
			fCurrMonitor.setOutsideLocalMError( ( TransferError )command );
		} else  {
			String msg = sMsgUnexpectedTransferCommand ( command ) ; 
			PackageInfo.LOGGER.log( DistcompLevel.ZERO, msg );
			assert ( false ) : msg ; 
		}
	}

	@Override
    public synchronized void destroy()
	{
		// Check for in-progress operations and cancel them
		if( fCurrMonitor != null ) {
			// The monitor is ended before its references are dropped, so its listener still runs.
			// The later onCompleted call finds the same sequence number and resets again, which
			// changes nothing.
			fCurrMonitor.setOutsideLocalMError( TransferError.getSessionDestroyedError( fTransferSeqNumber ) );
		}

		// Clean up
		reset();
	}
	
	
	// ///////////////////////////////////////
	// Private helpers
	// ///////////////////////////////////////
	
	private boolean isTransferInProgress() {
		boolean isTransferNull = fCurrTransfer==null; 
		boolean isMonitorNull = fCurrMonitor==null;  
		assert ( isTransferNull == isMonitorNull ) : "Objects should either both be null or both be non-null." ; 
		
		return fCurrTransfer != null || fCurrMonitor != null ;
	}
	
	private void handleCommandsWhileIdle ( TransferCommand command ) {
		assert ( ! isTransferInProgress() );

		// Only the most recent idle error is kept; an earlier stored one is overwritten.
		if ( command instanceof TransferError ) {
			// Store for use when the next transfer starts. 
			fStoredError = ( TransferError ) command;
			
			PackageInfo.LOGGER.log( DistcompLevel.TWO,
					"Storing a TransferError while idle." ) ;
			
		} else {
			// Stragglers from a transfer that is already over are dropped. 
			PackageInfo.LOGGER.log( DistcompLevel.TWO,
					"No transfer currently in progress.  Dropping transfer object "
						+ command.getClass().getName()
						+ " with transfer sequence number" + command.getTransferSeqNumber() );
			
		}
	}
	
	private void handleIncorrectSeqNumber ( TransferCommand command ) {
		assert ( isTransferInProgress() );
		assert ( command.getTransferSeqNumber() != fTransferSeqNumber ) ;

		// The command is never dispatched here; older numbers are just logged.
		if ( command.getTransferSeqNumber() < fTransferSeqNumber ) {
			// This belongs to an earlier transfer. There's nothing for us to do in this situation. 
			PackageInfo.LOGGER.log( DistcompLevel.TWO,
					"Dropping transfer object "
						+ command.getTransferSeqNumber() );
					
		} 
		
		// The remote has moved past our transfer, so ours is cancelled. For example, if current is
		// 4 and command 5 arrives, transfer 4 ends with a RemoteIsAhead error.
		if ( command.getTransferSeqNumber() > fTransferSeqNumber ) {
			PackageInfo.LOGGER.log( DistcompLevel.TWO,
					"Received transfer object "
						+ command.getTransferSeqNumber()
						+ ".  Cancelling current transfer.");
			
			fCurrMonitor.setOutsideLocalMError( TransferError.getRemoteIsAhead( fTransferSeqNumber ) ) ; 
				
		}
		
		
	}
	
	// Synchronized because it is called from the listener executor and calls reset()
	private synchronized void onCompleted( long transferNumber )
	{
		// This runs later on the listener executor, so a newer transfer may already be current.
		// For example, if transfer 3's notice arrives after 4 started, it is dropped and 4
		// continues.
		if ( fTransferSeqNumber == transferNumber ) {
			PackageInfo.LOGGER.log( DistcompLevel.TWO, "Notified of completion of current transfer." ) ;
			reset();
		} else {
			PackageInfo.LOGGER.log( DistcompLevel.TWO,
					"Dropping notification of completion of transfer "
						+ transferNumber );
		}
	}

	private void reset()
	{
		fCurrTransfer = null;
		fCurrMonitor = null;
		// Note this leaves the sequence number and destination untouched 
	}

	private TransferCompletedListener getCompletedListener()
	{
		// Each monitor gets its own listener. The listener calls back through the synchronized
		// onCompleted, so it takes this object's lock.
		return new TransferCompletedListener(){
			@Override
            public void transferCompleted( long transferNumber )
			{
				onCompleted( transferNumber );
			}
		};
	}
	
	private void handleStoredErrorsWhenStartingTransfer () {
		assert ( isTransferInProgress() );
		
		if ( fStoredError== null ) {
			return;
		} else {
			
			// For a starting transfer 3: a stored error for 2 is discarded, an error for 3 is
			// applied, and an error for 5 cancels 3 with TransferAlreadyCancelled.
			if ( fStoredError.getTransferSeqNumber() < fTransferSeqNumber ) {
				// The stored error is about an earlier transfer. There's nothing 
				// we need to do, so we can mark it as handled. 
				fStoredError= null;
			} else if ( fStoredError.getTransferSeqNumber() == fTransferSeqNumber ) {
				// Remote said to stop exactly this transfer 
				fCurrMonitor.setOutsideLocalMError(fStoredError ); 
				fStoredError= null;
				
			} else {
				assert ( fStoredError.getTransferSeqNumber() > fTransferSeqNumber );
				
				// The remote side told us a transfer was cancelled that according to *our* 
				// numbering is *after* the current one, so cancel the current transfer 
				// immediately. 
				fCurrMonitor.setOutsideLocalMError( TransferError.getTransferAlreadyCancelled( fTransferSeqNumber ) );
			}
			
		}
		
	}
	

	
	private void assertSeqNumber( long arrivingNumber ) { 
		
		assert ( fTransferSeqNumber == arrivingNumber ) :
			"Invalid Transfer sequence number. Was " + arrivingNumber
			+ ". Expected " + fTransferSeqNumber + "." ;
			
	}
	
	private static String sMsgUnexpectedTransferCommand ( TransferCommand command ) {
		String msg =  "Received unexpected transfer object of type "
			+ command.getClass().getName() + " with transfer sequence number "
			+ command.getTransferSeqNumber() + "." ;
		return msg ; 
	}
}
