/*
 * Error message tied to a transfer sequence number. It carries either a plain identifier and text
 * or a TransferErrorMessage built from a peermessaging resource ID. Both getters prefer the
 * TransferErrorMessage when one is set, so an instance reports from one source only. The static
 * factories build the resource form for particular failures, such as a destroyed session, lab
 * interruption, an unexpected lab error, cancellation or a remote end already halted.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * Message which means something went wrong during the transfer.
 * Using getters, the error identifier and message can be
 * re-constructed and passed back up to the user. 
 */
public final class TransferError extends TransferCommand {
    
    private static final long serialVersionUID = -6270534221290441061L;
    
    ////// PRIVATE INTERFACE //////////////////////////////////////////////////////
    
    private final String fErrorID;
    private final String fErrorMsg;
    /**
     * Null when the error was built from a plain identifier and text.
     */
    private final TransferErrorMessage fErrorCode;
    
    //// CONSTRUCTOR AND METHODS /////////////////////////////////////////////////////
    
    
    TransferError(long transferSeqNumber, String errID, String errMsg) {
        super(transferSeqNumber);
        fErrorID = errID;
        fErrorMsg = errMsg;
        fErrorCode = null;
    }
    
    // ctor using I18N to construct the message.
    TransferError(long transferSeqNumber, TransferErrorMessage errMsg) {
        super(transferSeqNumber);
        fErrorID = null;
        fErrorMsg = null;
        fErrorCode = errMsg;
    }
    
    /**
     * For the resource form this gives the catalog ID and the message ID joined by a colon.
     */
    public String getErrorIdentifier() {
        if (null != fErrorCode) {
            return fErrorCode.getMessageID();
        } else {
            return fErrorID;
        }
    }
    
    public String getErrorMessage() {
        if (null != fErrorCode) {
            // Localized text from the resource; the plain form returns its text unchanged.
            return fErrorCode.getLocalizedMessage();
        } else {
            return fErrorMsg;
        }
    }
    
    
    public static TransferError getSessionDestroyedError(long transferSeqNum) {
        final peermessaging.SessionDestroyed error = new peermessaging.SessionDestroyed();
        return new TransferError(transferSeqNum, new TransferErrorMessage(error));
    }
    
    /**
     * The source process and its collected command-window output become arguments of the message.
     */
    public static TransferError getLabsUnexpectedError(long transferSeqNum, ProcessInstance fSrcID, String outputFromTransferEngine) {
        final peermessaging.UnexpectedTransferError error = new peermessaging.UnexpectedTransferError(fSrcID.toString(), outputFromTransferEngine);
        return new TransferError(transferSeqNum, new TransferErrorMessage(error));
    }
    
    public static TransferError getLabsInterruptedError(long transferSeqNum) {
        final peermessaging.LabTransferInterrupted error = new peermessaging.LabTransferInterrupted();
        return new TransferError(transferSeqNum, new TransferErrorMessage(error));
    }
    
    public static TransferError getTransferAlreadyCancelled(long transferSeqNum) {
        final peermessaging.TransferCancelled error = new peermessaging.TransferCancelled();
        return new TransferError(transferSeqNum, new TransferErrorMessage(error));        
    }
    
    public static TransferError getRemoteIsAhead(long transferSeqNum) {
        final peermessaging.RemoteEndAlreadyHalted error = new peermessaging.RemoteEndAlreadyHalted();
        return new TransferError(transferSeqNum, new TransferErrorMessage(error));
    }
}
