/*
 * An exception with a catalog message ID that builds its text from the message catalog on each
 * call rather than storing it. getMessage gives the default text, getLocalizedMessage the
 * localized text, and getMessageID the catalog and message IDs joined by a colon.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * The session has shut down, so the requested part of it is no longer available.
 */
public class SessionDestroyedException extends Exception implements I18nMatlabIdentifiedException {
    private static final long serialVersionUID = 1L;

    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    /**
     * Every instance carries the same fixed ID, and the exception takes no arguments, so the text
     * never varies with the failure.
     */
    private final BaseMsgID fMessageID = new peermessaging.SessionDestroyed();

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
