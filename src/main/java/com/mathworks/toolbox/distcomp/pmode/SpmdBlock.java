/*
 * Joins the comms and function buffer handles into one array, comms first, and keeps their two
 * counts so getPreludeArgs can split the array again at the same boundary. The array is transient,
 * so after deserialization it stays null until setByteBuffers supplies handles.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 * SPMD block command carrying the comms and function buffers for the labs.
 * 
 * 
 */
public class SpmdBlock extends SpmdExecutorCommand implements BufferTransferrable {

    private static final long serialVersionUID = 1579056172327278052L;
    
    private int fNumCommsBuffers;
    private int fNumFcnsBuffers;
    private transient ByteBufferHandle[] fCommsAndFcns;
    private Object fKeysToClear;

    public SpmdBlock(ByteBufferHandle[] commsBufferHandles,
                         ByteBufferHandle[] fcnsBufferHandles,
                         Object keysToClear) {
        fNumCommsBuffers = commsBufferHandles.length;
        fNumFcnsBuffers = fcnsBufferHandles.length;
        // Comms handles must come first. For example, 2 comms and 3 function handles give 5
        // entries: indices 0-1 are comms and 2-4 are functions.
        ArrayList<ByteBufferHandle> allBufferHandles = new ArrayList<ByteBufferHandle>(Arrays.asList(commsBufferHandles));
        allBufferHandles.addAll(Arrays.asList(fcnsBufferHandles));
        fCommsAndFcns = allBufferHandles.toArray(new ByteBufferHandle[fNumCommsBuffers + fNumFcnsBuffers]);
        fKeysToClear = keysToClear;
    }
    
    /** {@inheritDoc} */
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fCommsAndFcns;
    }

    /** {@inheritDoc} */
    @Override
    public void setByteBuffers(ByteBufferHandle[] handles) {
        // Replacement handles must keep the same order and total count. If the array is shorter
        // than the counts, copyOfRange pads the split with nulls.
        fCommsAndFcns = handles;
    }
    
    public Object[] getPreludeArgs(String spmdFuncAsString) {
        // Splits the joined array at fNumCommsBuffers.
        final ByteBufferHandle[] commsHandles = 
            Arrays.copyOfRange(fCommsAndFcns, 0, fNumCommsBuffers);
        final ByteBufferHandle[] nonCommsHandles = 
            Arrays.copyOfRange(fCommsAndFcns, fNumCommsBuffers, 
                               fNumCommsBuffers + fNumFcnsBuffers);
        return new Object[] {spmdFuncAsString, commsHandles, nonCommsHandles, fKeysToClear};
    }

}
