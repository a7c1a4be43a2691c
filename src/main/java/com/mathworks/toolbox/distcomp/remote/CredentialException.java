/*
 * Abstract base for credential failures during dispatch, optionally wrapping the JSch exception
 * that caused them.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.jcraft.jsch.JSchException;

public abstract class CredentialException extends DispatchException {

    public CredentialException() {
        super();
    }

    public CredentialException(final JSchException exception) {
        super(exception);
    }

}
