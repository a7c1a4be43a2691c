/*
 * Wraps a cryptographic or key-file failure as a CryptoException and takes its message text from
 * the cause.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.CryptoException;

/**
 * An encryption, decryption or hash that the JVM's cryptography could not do.
 */
class CryptoFailureException extends CryptoException {

    private static final long serialVersionUID = 1L;

    CryptoFailureException(final Throwable cause) {
        super(cause);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // String.valueOf turns a cause with no message into the text null. The localized form
        // below does the same with the cause's localized message.
        return new mjs.CryptoOperationFailed(String.valueOf(getCause().getMessage()));
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new mjs.CryptoOperationFailed(String.valueOf(getCause().getLocalizedMessage()));
    }
}
