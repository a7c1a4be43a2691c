/*
 * Wraps a catalog message ID so it can be passed around as a message for the user. The text is
 * built from the catalog on each call, in default or localized form, and the ID is reported as the
 * catalog ID and the message ID joined by a colon.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * A message from the catalog that is shown to the user.
 */
final class UserVisibleMessage implements HasI18nMatlabIdentifiedMessage {
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    UserVisibleMessage(final BaseMsgID messageID) {
        fMessageID = messageID;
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
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
