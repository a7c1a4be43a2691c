/*
 * Builds and holds the transfer objects for one session. The manager, the sender and the receiver
 * are all constructed on the session's role communication group, through which they send their
 * messages. Each getter returns the same instance every time. destroy tears down only the manager,
 * because the sender and receiver hold no resources of their own to release.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;

public class Transfer {
    
    
    //// PRIVATE INTERFACE //////////////////////////////////////////////////////
    
    private TransferManager fTransferManager;
    private DataSender fDataSender;
    private DataReceiver fDataReceiver;
    
    //// CONSTRUCTOR AND METHODS //////////////////////////////////////////////////////
    
    public Transfer(SessionService service) {
        // The single group serves as the output for payloads and acknowledgements and as the
        // manager's messaging channel.
        RoleCommunicationGroup comm = service.getRoleCommGroup();
        fTransferManager = new TransferManagerImpl(service, comm);
        fDataSender = new DataSenderImpl(comm);
        fDataReceiver = new DataReceiverImpl(comm);
    }
    
    public TransferManager getTransferManager() {
        return fTransferManager;
    }
    
    public DataSender getDataSender() {
        return fDataSender;
    }
    
    public DataReceiver getDataReceiver() {
        return fDataReceiver;
    }
    
    public void destroy() {
        fTransferManager.destroy();
    }
    

}
