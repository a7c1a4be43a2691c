package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * Tracks the state of the overall labs.
 */
interface LabsStateTracker {

    /**
     * Sets the listener to call when the labs are idle.
     *
     * @param listener Listener to be informed when the labs are idle.
     */
    public void setIdleListener(LabsStateListener listener);

    /**
     * Inform the labs that a command is starting.
     *
     * @param seqNo The sequence number of the starting command
     */
    public void cmdStarting(final long seqNo);

    /**
     * Inform the tracker that an interrupt is starting.
     */
    public void interruptStarting();

    /**
     * MATLAB console output has arrived.
     *
     * @param inst  The lab that the output came from.
     * @param seqNo The sequence number of the command that the output came from.
     */
    public void outputArrived(final long seqNo, final ProcessInstance inst);

    /**
     * The raw execution status and job sequence number has arrived. The
     * sequence number is expected to match the current command.
     *
     * @param rawStatus The raw status returned from the command
     * @param seqNo     The job sequence number
     * @param inst      The lab that executed the command.
     */
    public void statusArrived(int rawStatus, final long seqNo, final ProcessInstance inst);

    /**
     * Inform the tracker that the communication to instance has been lost.
     *
     * @param inst The lab that the communication was lost to.
     */
    public void communicationLost(final ProcessInstance inst);

    /**
     * Inform the tracker that communication with a lab has been established.
     *
     * @param inst The lab that communication was established with.
     */
    public void communicationEstablished(final ProcessInstance inst);

}
