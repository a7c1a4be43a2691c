/*
 * Returns a worker's ID, turning the checked RemoteException from the remote call into an
 * unchecked IllegalStateException so callers need not declare it.
 */
package com.mathworks.matlabserver.common.util;

import com.mathworks.matlabserver.common.service.taskdispatch.TaskDispatchService;

import java.rmi.RemoteException;

/**
 * Utility methods for dealing with TaskDispatchService objects, such as
 * wrapping RemoteExceptions in a RuntimeException.
 */
public final class TaskDispatchServiceUtil {

    /**
     * @param worker the worker from which to retrieve the worker ID
     * @return the ID that identifies the specified worker
     * @throws IllegalStateException if a problem occurred accessing the worker
     * ID
     */
    public static String getWorkerId(TaskDispatchService worker) {
        try {
            return worker.getWorkerId();
        } catch (final RemoteException e) {
            // The RemoteException is kept as the cause.
            throw new IllegalStateException(e);
        }
    }
}
