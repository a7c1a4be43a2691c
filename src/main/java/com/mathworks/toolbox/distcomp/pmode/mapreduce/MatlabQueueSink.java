package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Sink that places incoming buffers on a bounded queue, from which they
 * are retrieved via {@link #poll(long, TimeUnit)}.
 *
 */
public class MatlabQueueSink implements Sink {
    /**
     * Bounded, so add and flush block in put while the queue is full.
     */
    private final BlockingQueue<Task> fQueue;
    private final AtomicBoolean fHasClosed = new AtomicBoolean( false );

    /**
     * Creates a queue sink instance.
     *
     * @param capacity The maximum number of entries that can be pushed to the
     * buffer before the writing threads are blocked.
     */
    public MatlabQueueSink( final int capacity ) {
        // capacity must be at least 1, or ArrayBlockingQueue throws IllegalArgumentException.
        fQueue = new ArrayBlockingQueue<Task>( capacity );
    }

    /**
     * Retrieves and removes the head of the queue, waiting up to the specified
     * wait time if necessary for an element to become available.
     *
     * <p>The pending data will be returned as a collection of {@link
     * ByteBufferHandle ByteBufferHandles}.
     *
     * <p>If the value {@code null} is returned, either the waiting time
     * elapsed or the head of the queue was a flush marker.
     *
     * @param time how long to wait before giving up, in units of {@code unit}
     * @param unit a {@code TimeUnit} determining how to interpret the {@code
     * time} parameter
     * @return the pending data represented as a collection of
     * {@code ByteBufferHandle}, or the {@code null} value if the specified
     * waiting time elapses before an element is available or a flush marker
     * was removed.
     * @throws InterruptedException if interrupted while waiting
     */
    public ByteBufferHandle[] poll( final long time, final TimeUnit unit )
            throws InterruptedException {
        final Task task = fQueue.poll( time, unit );
        if ( task == null ) {
            return null;
        }
        // A data task returns duplicated handles that the caller now owns and must free; a flush
        // marker releases its waiter and returns null.
        return task.call();
    }

    /**
     * <p>Atomically closes the queue, freeing any buffers already added and
     * any buffers added afterwards, and releasing any pending flushes.
     *
     * <p>Successive calls to close have no effect.
     */
    public void close() {
        // Only the first close drains; later entries are drained by addTask.
        if ( fHasClosed.compareAndSet( false, true ) ) {
            drainQueue();
        }
    }

    public void add( final ByteBufferHandle... channels ) {
        final DataTask dataTask = new DataTask( channels );
        try {
            addTask( dataTask );
        } catch ( InterruptedException ex ) {
            // The task never reached the queue, so its duplicated buffers are freed here.
            free( dataTask.call() );
            Thread.currentThread().interrupt();
        }
    }

    public void flush() throws InterruptedException {
        final CountDownLatch promise = new CountDownLatch( 1 );
        // The latch is released only when a poll reaches this marker, after every earlier entry
        // has been taken, or when close drains it.
        addTask( new LatchTask( promise ) );
        promise.await();
    }

    public boolean flush( long timeout, TimeUnit unit ) throws InterruptedException {
        final CountDownLatch promise = new CountDownLatch( 1 );
        addTask( new LatchTask( promise ) );
        return promise.await( timeout, unit );
    }

    /*
     * Attempt to place the task on the queue.
     *
     * If the queue was marked as being closed, immediately attempt to drain
     * the pending tasks.
     */
    private void addTask( final Task task ) throws InterruptedException {
        // Checked after put: if close ran first, this task would otherwise stay queued forever,
        // leaking buffers or blocking a flush.
        fQueue.put( task );
        if ( fHasClosed.get() ) {
            drainQueue();
        }
    }

    private void drainQueue() {
        // Frees data buffers and releases flush waiters alike.
        for ( Task task = fQueue.poll(); task != null; task = fQueue.poll() ) {
            free( task.call() );
        }
    }

    /**
     * Narrows call so it throws no checked exception.
     */
    private interface Task extends Callable<ByteBufferHandle[]> {
        public ByteBufferHandle[] call();
    }

    private static class DataTask implements Task {
        private final ByteBufferHandle[] fBuffers;

        private DataTask( final ByteBufferHandle[] channels ) {
            fBuffers = new ByteBufferHandle[channels.length];
            for ( int ii = 0; ii < channels.length; ++ii ) {
                // The queue holds its own links, independent of the caller's handles.
                fBuffers[ii] = channels[ii].duplicate();
            }
        }

        public ByteBufferHandle[] call() {
            return Arrays.copyOf( fBuffers, fBuffers.length );
        }
    }

    private static class LatchTask implements Task {

        private final CountDownLatch fLatch;
        private LatchTask( final CountDownLatch latch ) {
            fLatch = latch;
        }

        public ByteBufferHandle[] call() {
            fLatch.countDown();
            return null;
        }
    }

    private static void free( final ByteBufferHandle[] channels ) {
        if ( channels == null ) {
            return;
        }
        for ( ByteBufferHandle channel : channels ) {
            channel.free();
        }
    }
}
