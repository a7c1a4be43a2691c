package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * Base class for one side of a data transfer. It is prepared for a
 * transfer and is handed the data items received during it.
 */
public abstract class DataTransfer {


    abstract void dispatch(TransferDataItem item, ProcessInstance src);
        
    /**
     * Called before each transfer with its sequence number and the process at the other end.
     */
    abstract void prepareForTransfer(long transferSeqNumber, ProcessInstance transferLabID);
   
}
