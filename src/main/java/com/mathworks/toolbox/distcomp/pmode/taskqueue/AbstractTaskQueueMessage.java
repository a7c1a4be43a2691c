package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.BufferHelper;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An Abstract class wrapping an Interactive message. The message is unrelated to any request sent by the client
 * rather it is purely for purposes of communication for the task queue.
 * 
 */
public abstract class AbstractTaskQueueMessage extends MCommand implements BufferTransferrable, TaskQueueMessage {

    private static final long serialVersionUID = 1585766380475751344L;

    private final AtomicBoolean fDisposed = new AtomicBoolean(false);

    private final BufferHelper fBufferHelper;
    
    private final long fID;

    /**
     * Construct a task Interactive message with an ID and provided data
     * 
     * @param taskID The ID of the request
     * @param data The data to create on the Server (Gateway)
     */
    AbstractTaskQueueMessage(final long taskID,
                             final Object data) {
        // The data is held by the helper from construction; getAllData and getByteBuffers read
        // from it.
        fBufferHelper = new BufferHelper(data);
        fID = taskID;
    }

    /**
     * Retrieves the associated ByteBuffers that contain all of the data contained in this message.
     */
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fBufferHelper.getByteBuffers();
    }

    /**
     * Set the ByteBuffer for this message
     */
    @Override
    public void setByteBuffers(final ByteBufferHandle[] handles) {
        // Replaces the buffers held by the helper; dispose frees whatever is held at that time.
        fBufferHelper.setByteBuffers(handles);
    }

    /**
     * Retrieve all the contained data objects.
     */
    Object[] getAllData() {
        return fBufferHelper.getAll();
    }

    /**
     * Dispose this message, the server side will do this on receipt of the message
     */
    @Override
    public final void dispose() {
        // compareAndSet lets only the first call free the buffers; a repeated call frees nothing
        // and fails only when assertions are enabled.
        if (fDisposed.compareAndSet(false, true)) {
            // We can dispose of this task queue message now.
            for (final ByteBufferHandle handle : getByteBuffers()) {
                // isDisposed() is already true before the first handle is freed.
                handle.free();
            }
        } else {
            assert false : "dispose() called multiple times.";
        }
    }

    /**
     * Message is disposed of
     * 
     * @return true if the disposed variable is true
     */
    public final boolean isDisposed() {
        return fDisposed.get();
    }

    /**
     * Retrieve the ID of the associated task
     * 
     * @return The ID of the associated task
     **/
    @Override
    public final long getTaskID() {
        return fID;
    }
}
