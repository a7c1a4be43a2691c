/*
 * Turns the callback-style MessageObserver interface into a blocking Future that yields one final
 * return message. completed, aborted, or expectReturnsFrom with no recipients stores either the
 * cast result or an ExecutionException, then releases a one-count latch. get waits on that latch
 * and then rethrows the stored exception or returns the result. Cancellation is not supported.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

/**
 * A future for when there is only 1 result returned from an Observable Message.
 * If execution fails then the exception will be an ExecutionException.
 */
public final class ObservableMessageFuture<V extends FinalReturnMessage> implements Future<V>, MessageObserver
{
    /**
     * Released by the first FinalReturnMessage or by an abort. Because countDown happens before a
     * waiting await returns, the plain fields below are visible to the thread calling get.
     */
    private final CountDownLatch fCountDownLatch;
    private final Class<V> fFinalReturnMessageClass;
    
    private V fFinalReturnMessage;
    private ExecutionException fExecutionException;
    
    public ObservableMessageFuture(Class<V> finalReturnMessageClass)
    {
        fCountDownLatch = new CountDownLatch(1);
        fFinalReturnMessageClass = finalReturnMessageClass;
        fFinalReturnMessage = null;
        fExecutionException = null;
    }
    
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        throw new UnsupportedOperationException();
    }
    
    public V get() throws InterruptedException, ExecutionException
    {
        fCountDownLatch.await();
        return getFinalReturnMessage();
    }
    
    public V get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        // For example, get(5, SECONDS) with nothing received throws a TimeoutException whose
        // message is "Timed out after 5 SECONDS".
        final boolean done = fCountDownLatch.await(timeout, unit);
        if (done)
        {
            return getFinalReturnMessage();
        }
        else
        {
            throw new TimeoutException("Timed out after " + timeout + " " + unit);
        }
    }
    
    private V getFinalReturnMessage() throws ExecutionException
    {
        // A stored exception comes first; after an abort or a failed cast, fFinalReturnMessage is
        // null.
        if (fExecutionException != null)
        {
            throw fExecutionException;
        }
        
        return fFinalReturnMessage;
    }
    
    public boolean isCancelled()
    {
        return false;
    }
    
    public boolean isDone()
    {
        return (fCountDownLatch.getCount() == 0);
    }
    
    public void completed(final ReturnMessage returnMessage, final Instance from)
    {
        // Intermediate return messages are ignored. A final message of the wrong subclass still
        // releases the latch, with its ClassCastException wrapped.
        if (returnMessage instanceof FinalReturnMessage)
        {
            try
            {
                fFinalReturnMessage = fFinalReturnMessageClass.cast(returnMessage);
            }
            catch (ClassCastException e)
            {
                fExecutionException = new ExecutionException(e);
            }
            
            fCountDownLatch.countDown();
        }
    }
    
    public void aborted(final long originalSequenceNumber, @Nullable final Instance from)
    {
        fFinalReturnMessage = null;
        fExecutionException = new ExecutionException(new IOException("Lost connection to " + from));
        fCountDownLatch.countDown();
    }
    
    public void expectReturnsFrom(final long originalSequenceNumber, final List<Instance> recipients)
    {
        // An empty list means no reply can arrive, so the future is aborted at once with a null
        // instance. get then throws an ExecutionException wrapping IOException "Lost connection to
        // null".
        assert recipients.size() == 1 || recipients.isEmpty();
        if (recipients.isEmpty())
        {
            aborted(originalSequenceNumber, null); // Prevent Futures getting locked up waiting for returns.
        }
    }
}
