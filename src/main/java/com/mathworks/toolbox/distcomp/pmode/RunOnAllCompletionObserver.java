/*
 * Tracks completion of one command run on every lab. handleLabList sizes a latch to the number of
 * labs, then opens a one-shot gate. Each exec status or abort from a lab counts that latch down
 * once. waitForCompletion waits on the gate and then on the latch. Depending on the constructor
 * flag, lab output is either gathered per lab in a drainable buffer or printed straight to
 * standard output.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RunOnAllCompletionObserver implements LabsCompletionObserver {
    private CountDownLatch fNumLabsFinished;
    private final CountDownLatch fGotNumLabs;
    private final boolean fUseDrainableOutput;
    private DrainableOutput fDrainableOutput;
    
    public RunOnAllCompletionObserver(final boolean useDrainableOutput) {
        super();
        
        fNumLabsFinished = null;
        fGotNumLabs = new CountDownLatch(1);
        fUseDrainableOutput = useDrainableOutput;
    }
    
    /**
     * @return true if all the labs have finished executing, false otherwise
     */
    public boolean waitForCompletion(final long timeout, final TimeUnit timeUnit) throws InterruptedException {
        // Each await gets the full timeout, so this call can block for up to twice the given time.
        // The second await runs only after the gate has opened, which is after fNumLabsFinished
        // has been assigned.
        return (fGotNumLabs.await(timeout, timeUnit)
                && fNumLabsFinished.await(timeout, timeUnit));
    }
    
    public void handleLabList(final List<ProcessInstance> labsInSession) {
        // Set the countdown latch up to wait for one callback from each lab
        fNumLabsFinished = new CountDownLatch(labsInSession.size());
        // Data about each executing lab
        if (fUseDrainableOutput) {
            fDrainableOutput = new DrainableOutputImpl(labsInSession, false);
        } else {
            fDrainableOutput = null;
        }
        // Counted down last, so a waiter released by the gate already sees the latch and the
        // output buffer set.
        fGotNumLabs.countDown();
    }
    
    public void handleOutput(final String outputString, final ProcessInstance labInstance) {
        if (fUseDrainableOutput) {
            fDrainableOutput.addOutput(labInstance, new String[]{outputString});
        } else {
            System.out.print(outputString);
        }
    }
    
    public void handleExecStatus(final int exitStatus, final ProcessInstance labInstance) {
        // Called once per finished lab; with three labs, the third call from either this method or
        // handleLabAborted brings the latch to zero.
        fNumLabsFinished.countDown();
    }
    
    public DrainableOutput getDrainableOutput() {
        return fDrainableOutput;
    }

    public void handleLabAborted(final ProcessInstance pi) {
        fNumLabsFinished.countDown();
    }
}
