/*
 * Subclasses supply the message id. getMessage() and getLocalizedMessage() build their text from
 * that id on every call, with nothing cached. getMessageID() gives the identifier as the catalog
 * id and the message id joined by a colon.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * A task that the worker could not run, with the message id that says why.
 */
public abstract class TaskExecutionException extends MJSException implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    /**
     * Every instance gets its own XMLMessageCreator, which turns the id into text.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    protected TaskExecutionException(final BaseMsgID messageID) {
        fMessageID = messageID;
    }

    protected TaskExecutionException(final BaseMsgID messageID, final Throwable cause) {
        super(cause);
        fMessageID = messageID;
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        // For catalog id c and message id m, this gives "c:m".
        return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
    }
}
