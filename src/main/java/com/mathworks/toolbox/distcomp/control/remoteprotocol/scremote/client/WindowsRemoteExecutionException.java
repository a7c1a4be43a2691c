package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

/**
 * Checked Exception type for everything that can go wrong with remote
 * operations on a Windows machine.
 * <p>
 * Anything that extends this is a DispatchException carrying the remote
 * hostname and the attempted operation.
 */
abstract class WindowsRemoteExecutionException extends DispatchException {

    private final String fRemoteHostName;
    private final WindowsMDCSOperation fOperation;

    /**
     * Create a WindowsRemoteExecutionException wrapping an underlying Windows
     * service control exception.
     * 
     * @param remoteHostName
     *            the hostname of the machine where the remote operation was
     *            attempted
     * @param operation
     *            the operation that was attempted
     * @param e
     *            the underlying cause
     */
    WindowsRemoteExecutionException(final String remoteHostName, final WindowsMDCSOperation operation, final WindowsServiceControlException e) {
        // Keeps the service control exception as the cause, so its error stays reachable from the
        // wrapper.
        super(e);
        this.fRemoteHostName = remoteHostName;
        this.fOperation = operation;
    }

    /**
     * Create an exception that only carries the remote hostname and the
     * operation that was attempted.
     * 
     * @param remoteHostName
     *            the hostname of the machine where the remote operation was
     *            attempted
     * @param operation
     *            the operation that was attempted
     */
    WindowsRemoteExecutionException(final String remoteHostName, final WindowsMDCSOperation operation) {
        // No cause is recorded; subclasses that take only an error code rely on this path.
        this.fRemoteHostName = remoteHostName;
        this.fOperation = operation;
    }

    protected String getRemoteHostName() {
        return this.fRemoteHostName;
    }

    /**
     * fOperation is not null-checked by either constructor, so a null operation only fails here.
     */
    protected String getMDCSOperation() {
        return this.fOperation.getMDCSOperation();
    }
}
