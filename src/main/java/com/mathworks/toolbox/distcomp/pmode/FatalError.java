/*
 * Describes a session-ending error by a message ID, turned into text only when asked, plus the
 * failure behind it; it is not itself a Throwable.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An error that may end the session, with the failure behind it.
 */
public final class FatalError implements HasI18nMatlabIdentifiedMessage {
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;
    private final Throwable fCause;

    FatalError(final BaseMsgID messageID, final Throwable cause) {
        fMessageID = messageID;
        fCause = cause;
    }

    public Throwable getCause() {
        return fCause;
    }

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
        // The two parts of the ID joined by a colon, as 'catalog:message'.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }

    @Override
    public String toString() {
        // Gives the unlocalized message, not the localized one.
        return getMessage();
    }
}
