/*
 * Base of the errors raised when a security module cannot be made. Subclasses supply message IDs,
 * and this class builds from them the plain text, the localized text and the identifier.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * A security module that could not be made.
 */
public abstract class ModuleCreationException extends Exception implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    protected ModuleCreationException() {
    }

    protected ModuleCreationException(final Throwable cause) {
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
        // The identifier is the catalog ID and the message ID joined by a colon, both taken from
        // getFilledMessage.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
