/*
 * Base of the crypto errors. Subclasses give the filled message ids, and the message texts and the
 * id are built from these on each call, the same way as for AuthorisationFailedException.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Credentials or keys that could not be encrypted, decrypted, signed or verified.
 */
public abstract class CryptoException extends Exception implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    protected CryptoException() {
    }

    protected CryptoException(final Throwable cause) {
        super(cause);
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return new XMLMessageCreator().createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return new XMLMessageCreator().createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // Joins catalog id and message id with a colon, so catalog A and message B give "A:B".
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
