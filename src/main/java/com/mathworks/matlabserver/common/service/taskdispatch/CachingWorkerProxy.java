/*
 * Wraps a TaskDispatchService and forwards isAlive, sendMessages, exit and toString to it
 * unchanged, while holding on to the worker ID after its first successful fetch. The ID is
 * requested once in the constructor and then reused by getWorkerId and hashCode, so two proxies
 * over the same worker hash alike. Equality compares the worker IDs fetched through
 * TaskDispatchServiceUtil for both sides.
 */
package com.mathworks.matlabserver.common.service.taskdispatch;

import com.mathworks.matlabserver.common.util.TaskDispatchServiceUtil;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class caches the value of workerID.
 */
public class CachingWorkerProxy implements Serializable, TaskDispatchService
{
    private static final long serialVersionUID = 1L;

    private final TaskDispatchService delegate;

    private final AtomicReference<String> cachedWorkerId = new AtomicReference<String>();

    public CachingWorkerProxy(final TaskDispatchService delegate) throws RemoteException
    {
        this.delegate = delegate;
        // Fetches the ID eagerly so that later hashCode calls can use the cached value.
        getWorkerId();
    }

    @Override
    public boolean isAlive() throws RemoteException
    {
        return delegate.isAlive();
    }

    @Override
    public MessageContainerDO sendMessages(final MessageContainerDO messageContainer) throws RemoteException
    {
        return delegate.sendMessages(messageContainer);
    }

    @Override
    public void exit() throws RemoteException
    {
        delegate.exit();
    }

    @Override
    public String getWorkerId()
    {
        if (cachedWorkerId.get() == null)
        {
            final String workerId = TaskDispatchServiceUtil.getWorkerId(delegate);
            // When two threads race here, compareAndSet keeps only the first stored ID, so both
            // callers return the same value; a null fetch leaves the cache empty and the next call
            // tries again.
            cachedWorkerId.compareAndSet(null, workerId);
        }

        return cachedWorkerId.get();
    }

    @Override
    public int hashCode()
    {
        return getWorkerId().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof CachingWorkerProxy))
        {
            return false;
        }

        final CachingWorkerProxy other = (CachingWorkerProxy)obj;

        return TaskDispatchServiceUtil.getWorkerId(this).equals(TaskDispatchServiceUtil.getWorkerId(other));
    }

    @Override
    public String toString()
    {
        return delegate.toString();
    }
}
