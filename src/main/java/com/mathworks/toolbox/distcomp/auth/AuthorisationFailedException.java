/*
 * Base of the job manager's authorisation errors. Subclasses give message ids filled with their
 * arguments, and the message texts and the id are built from these on each call, while the refused
 * user is kept for whoever handles the error.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * A user that the job manager did not let do what was asked, with the message id that says why.
 */
public abstract class AuthorisationFailedException extends MJSException implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    private final UserIdentity fUserIdentity;

    protected AuthorisationFailedException(final UserIdentity userIdentity) {
        fUserIdentity = userIdentity;
    }

    protected AuthorisationFailedException(final UserIdentity userIdentity, final Throwable cause) {
        super(cause);
        fUserIdentity = userIdentity;
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        // A new XMLMessageCreator is made on every call; nothing is cached.
        return new XMLMessageCreator().createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return new XMLMessageCreator().createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // Joins catalog id and message id with a colon, so catalog A and message B give "A:B";
        // each half comes from a separate call to getFilledMessage.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
