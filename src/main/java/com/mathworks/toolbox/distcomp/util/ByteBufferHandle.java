package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.nativedmatlab.ByteBuffAndKey;
import com.mathworks.toolbox.distcomp.nativedmatlab.FreeableDirectByteBuffer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class wraps a ByteBuffer from allocation point till it becomes free.
 * 
 * ByteBuffer handles generalize the ByteBuffer class by adding freeing and
 * duplication.
 * 
 * A ByteBufferHandle created by allocateDirect keeps a reference counter -
 * fRefCounter - which keeps track of all the handles and dupes for the
 * underlying buffer. When we allocate or wrap a regular ByteBuffer, no
 * reference counter is created and fRefCounter is null.
 * 
 * Callers should call free() on a handle once they no longer use it.
 */
public final class ByteBufferHandle {

    /* For heap-allocated or wrapped buffers fRefCounter is null, otherwise
     * it tracks all handles that share the underlying direct buffer.
     */
    private ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> fRefCounter;
    
    
    /**
     * Each handle keeps its own duplicate, so position and limit are per handle while the content
     * is shared.
     */
    private ByteBuffer fMyDupe;
    
    /**
     * getAndSet on this flag lets only one of several concurrent free() calls release the handle.
     */
    private AtomicBoolean fHandleFreed;

    // ////////////////////////////////////////////////
    // Public factory methods
    // ////////////////////////////////////////////////

    
    /**
     * Allocate a freeable direct ByteBuffer of given capacity. The underlying
     * buffer is freed once all handles sharing it have been freed.
     * 
     * @param capacity
     *            number of bytes to allocate for buffer
     * @return allocated ByteBufferHandle
     */
    public static ByteBufferHandle allocateDirect(int capacity){
        ByteBuffAndKey buf = FreeableDirectByteBuffer.allocateFreeableDirect(capacity);

        FreeFreeableBufferFctor someFctor = new FreeFreeableBufferFctor();
        
        // The counter holds the native buffer and its functor. The buffer is released when the
        // last registered handle is freed.
        ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> refCounter =
                new ReferenceCounter<ByteBuffAndKey, ByteBufferHandle>(buf, someFctor);
        
        
        return new ByteBufferHandle(refCounter, buf.getBuffer());
    }
    
    
    
    /**
     * Allocate a heaped ByteBuffer of given capacity 
     * 
     * @param capacity
     *            number of bytes to allocate for buffer
     * @return allocated ByteBufferHandle
     */
    public static ByteBufferHandle allocate(int capacity){
        ByteBuffer buf = ByteBuffer.allocate(capacity);
        
        // Without a counter, free() only marks the handle. The heap buffer is left to garbage
        // collection.
        return new ByteBufferHandle( null, buf);

    }
    
    
    
    
    /**
     * Wrap a byte[] array into a heaped ByteBuffer 
     * 
     * @param data
     *            the array to wrap
     * @return allocated ByteBufferHandle
     */
    public static ByteBufferHandle wrap(byte[] data){
        ByteBuffer buffer = ByteBuffer.wrap(data);
        
        return new ByteBufferHandle( null, buffer);

    }


    /**
     * Wrap a ByteBuffer into a ByteBufferHandle 
     * 
     * @param buffer the ByteBuffer to wrap
     * @return allocated ByteBufferHandle
     */
    public static ByteBufferHandle wrap(ByteBuffer buffer){

        // No counter is created even if the buffer is direct, so freeing this handle never
        // releases the buffer.
        return new ByteBufferHandle( null, buffer);

    }

    
    /**
     * This is a convenience method that calls free() on each handle of the
     * array.
     * 
     * @param buff
     *            array of ByteBufferHandle's to release.
     */
    public static void freeBuffers(ByteBufferHandle buff[]) {

        // A null array or element throws NullPointerException. An element that is already freed
        // fails the assertion when assertions are enabled.
        for ( ByteBufferHandle myNatives : buff){
            myNatives.free();
        }

    }

   
    
    // ////////////////////////////////////////////////
    // Private methods and constructors
    // ////////////////////////////////////////////////
    
    /**
     * Since getting a ByteBufferHandle is only possible
     * using the factory functions in this class, we add 
     * an internal constructor.
     */
    private ByteBufferHandle( ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> refCounter, ByteBuffer buff){
        fRefCounter = refCounter;
        fHandleFreed = new AtomicBoolean(false);
        // The duplicate copies the position and limit at this moment. Later moves on the source
        // buffer do not affect this handle.
        fMyDupe = buff.duplicate();
        if ( fRefCounter != null ){
            // Registration happens in the constructor, so every handle, including duplicates,
            // counts toward the release.
            fRefCounter.addHandle(this);
        }
    }

    
    
    
    
    
    /**
     * Return the byte buffer that is embedded in this handle.
     * 
     * After freeing a handle, one must not access the underlying ByteBuffer
     * through it.
     * 
     * @return the buffer, or null if this handle has been freed
     */
    public ByteBuffer get() {
        // It is safe to return null here unless assertions are enabled.
        assert !fHandleFreed.get() : "Attempt to get buffer of a freed ByteBufferHandle";

        return fHandleFreed.get() ? null : fMyDupe; 
    }

    /**
     * Free this handle. The underlying buffer is released once all handles
     * sharing it have been freed.
     * 
     * Freeing an already freed handle does nothing, apart from failing an
     * assertion when assertions are enabled.
     */
    public void free() {
        // Only the first free() reaches the counter. Repeat calls change nothing.
        if ( fHandleFreed.getAndSet(true) ) {
            assert false : "ByteBufferHandle already freed!";
        } else if ( fRefCounter != null ){
            fRefCounter.freeHandle(this);
        }
    }

    /**
     * This method creates another handle to the same underlying ByteBuffer,
     * sharing the reference counter of this handle.
     * 
     * @return a new handle of the same kind as the original, or null if this
     *         handle has already been freed
     */
    public ByteBufferHandle duplicate() {

        assert !fHandleFreed.get() : "Attempt to duplicate a freed handle";
        // The new handle shares this handle's counter, or none for heap and wrapped handles. It
        // starts from this handle's current position and limit.
        return fHandleFreed.get() ? null : new ByteBufferHandle( fRefCounter, fMyDupe );

    }

}
