package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;

import java.nio.ByteBuffer;

/**
 * Marks one process per id as owner by storing its PID in a four-byte shared segment.
 */
public final class ProcessSingleton
        implements AutoCloseable {
    
    private final SharedMemory fSharedMemory;
    private final ProcessManipulation fProcessManipulation = new ProcessManipulation();
    
    private boolean fIsSingleton = false;
    
    // --------------------------------------------------------------------
    // Public interface
    // --------------------------------------------------------------------
    
    public ProcessSingleton(String id) throws InterprocessException {
        // The segment holds exactly one int, the owning PID.
        fSharedMemory = new SharedMemory(id, SharedState.SIZE);
        doInitialize();
    }
    
    /**
     * This instance owns a mutex providing process singleton across users, but not across machines.
     * @return true if this process owns the mutex
     */
    public boolean isSingleton() {
        return fIsSingleton;
    }
    
    /**
     * Closing this instance will destroy the underlying shared memory (not only close it)
     * if this process owns the mutex.
     */
    @Override
    public void close() {
        // Only the owner removes the segment. Other processes just detach from it.
        if (fIsSingleton) {
            // the error is only the consequence of a badly behaved process and we should
            // not let the error pollute the main exception handling flow
            try {
                fSharedMemory.destroy();
            }
            catch (InterprocessException ignore) {
            }
            // Cleared so that a second close never destroys the segment again.
            fIsSingleton = false;
        }
        fSharedMemory.close();
    }
    
    // --------------------------------------------------------------------
    // Constructor and factory support
    // --------------------------------------------------------------------
    
    private void doInitialize() throws InterprocessException {
        fSharedMemory.apply(new SharedMemory.Visitor<Void>() {
            @Override
            public Void visit(ByteBuffer buf) {
                final SharedState state = new SharedState(buf);
                // initially, the mutex is owned by no one
                if (state.getPID() == 0 || !fProcessManipulation.isPIDAlive(state.getPID())) {
                    state.setPID(fProcessManipulation.getPID());
                    fIsSingleton = true;
                }
                return null;
            }
        });
    }
    
    // --------------------------------------------------------------------
    // Inner classes
    // --------------------------------------------------------------------
    
    /**
     * A shared state object to ensure process singletoness.
     * 
     * <p>If PID is 0, then the mutex is considered not acquired.</p>
     */
    private static class SharedState {
        
        /**
         * Integer.SIZE is 32 bits, so this is 4 bytes.
         */
        public static final int SIZE = Integer.SIZE / 8;
        
        private final ByteBuffer fByteBuffer;
        
        public SharedState(ByteBuffer buf) {
            fByteBuffer = buf;
            assert fByteBuffer.remaining() == SIZE;
        }
        
        public int getPID() {
            // slice() reads from the current position without moving it, so repeated get and set
            // calls use the same four bytes. The byte order is ByteBuffer's default, big-endian.
            return fByteBuffer.slice().getInt();
        }
        public void setPID(int pid) {
            fByteBuffer.slice().putInt(pid);
        }
    }
}
