/*
 * Gives an exception text taken from a message ID instead of a constructor string. getMessage and
 * getLocalizedMessage override Throwable's versions and render the subclass's BaseMsgID through an
 * XML message creator.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * A Special exception class for the ControlStartStopConfigParser class.
 *
 */
public abstract class ControlMessageException extends Exception implements
        I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // Joins the catalog and message IDs of the plain ID with a colon, as "catalog:message".
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();
}
