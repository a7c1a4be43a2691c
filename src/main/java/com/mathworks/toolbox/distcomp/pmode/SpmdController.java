package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.TimeUnit;

/**
 * Interface by which the Client interacts with the various SPMD controller implementations.
 *
 *
 */
public interface SpmdController {

    /**
     * Allow threads in the Client to acquire a set of Labs for SPMD
     * execution. This must be called before any other method
     */
    boolean acquireLabs(ProcessInstance[] reserveInstances) throws SessionDestroyedException;
    
    /**
     * Notify the SPMD controller to start the remote block.
     */
    void initiateRemoteSpmdBlock(ByteBufferHandle[] commsBufferHandles,
                                 ByteBufferHandle[] fcnsBufferHandles);
    
    /**
     * Wait for the user block of the spmd command. An interrupt might be
     * received from the interjector at the same time. After it returns,
     * {@link #getProcessCausingInterrupt()} and {@link #getMessageCausingInterrupt()}
     * could be called to check the the cause of the interrupt.
     *
     * @return Whether the labs have completed the user block
     */
    boolean awaitBlock(long timeout, TimeUnit unit);
    
    /**
     * Wait until the labs have cleaned up after the end of the user block. In
     * this stage, the workspaces of the labs are cleared and they prepare to
     * acquire next spmd command.
     *
     * @return {@code true} if the cleanup has completed, otherwise
     *         returns {@code false}.
     */
    boolean awaitCleanup(long timeout, TimeUnit unit);
    
    /**
     * Get the result information of the user block in a spmd command from one
     * of the SPMD labs.
     *
     * @param instance The process instance whose result is requested.
     *
     * @return The Result information from a process instance. Note: this
     *         function can be called only after the user block of this
     *         controller has completed or been interrupted.
     * @see SpmdBlockResult
     */
    ReturnMessage getBlockResult(ProcessInstance instance);
    
    /**
     * Get the result information from the clean up stage of a spmd command from
     * one of the SPMD labs.
     *
     * @param instance The process instance whose result is requested.
     *
     * @return The Result information from a process instance. Note: this
     *         function should be called only after the cleanup has completed.
     * @see SpmdBlockResult
     */
    ReturnMessage getCleanupResult(ProcessInstance instance);

    /**
     * Get the result to a key flush request. Note: this function should only be
     * called after the cleanup has completed.
     *
     * @param instance The process instance whose result is requested.
     *
     * @return The Result information from a process instance.
     * @see SpmdBlockResult
     */
    ReturnMessage getKeyFlushResult(ProcessInstance instance);
    
    /**
     * The process instance that caused an interruption.
     */
    ProcessInstance getProcessCausingInterrupt();
    
    /**
     * Return message to the Client from the labs that caused
     * {@code awaitBlock} or {@code awaitCleanup} to
     * return.
     *
     * @return must return {@code null} if there is no such message.
     */
    ReturnMessage getMessageCausingInterrupt();
    
    /**
     * Send interrupt signal to the lab session of this spmd manager. Will cause
     * {@code awaitBlock} or {@code awaitCleanup} to return.
     */
    void interrupt();
    
    /**
     * Dispose this controller after use without releasing remaining commands. Note: it's not
     * allowed to call any other operations except the ones below after dispose has been
     * called in any thread.
     *
     * After {@code dispose} has been called, operations in this order must still be kept:
     * <ul>
     * <li>{@code awaitBlock} to wait for the completion of user block.</li>
     * <li>
     * {@code getBlockResult} to get the result information from the
     * SPMD labs after it returns {@code true}</li>
     * <li>
     * {@code awaitCleanup} to wait for the cleanup to complete after it
     * returns {@code true}. </li>
     * <li>
     * {@code getCleanupResult} to get the result information from the
     * SPMD labs after it returns {@code true}
     * </li>
     * </ul>
     */
    void dispose();

}
