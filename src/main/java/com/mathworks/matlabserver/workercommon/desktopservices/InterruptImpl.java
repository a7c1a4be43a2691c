/*
 * Interrupts the MATLAB runtime of the current MCR, logging first and checking the calling thread
 * before sending the interrupt.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.worker.desktopservices.Interrupt;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;

import java.util.logging.Logger;

public class InterruptImpl implements Interrupt
{
    private static final Logger logger = Logger.getLogger(InterruptImpl.class.getName());

    private final MatlabMCR matlabMcr = MatlabMCRFactory.getForCurrentMCR();
    
    @Override
    public void interrupt()
    {
        logger.info("Interrupting MATLAB");

        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        try
        {
            matlabMcr.interrupt();
        }
        catch (Exception e)
        {
            // Any failure from the runtime is rethrown unchecked, keeping the original exception
            // as its cause.
            throw new IllegalStateException(e);
        }
    }
}
