package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.common.ServiceException;

/**
 * Thrown by methods where a compute service exception occurs.
 *
 */
public final class ComputeServiceException extends ServiceException {
    /**
     * Builds the exception either from a message or by wrapping another exception, passing either
     * on to ServiceException.
     */
    public ComputeServiceException(String message) {
        super(message);
    }

    public ComputeServiceException(Exception e) {
        super(e);
    }
}
