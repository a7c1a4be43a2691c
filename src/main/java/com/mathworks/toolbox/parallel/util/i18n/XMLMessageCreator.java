package com.mathworks.toolbox.parallel.util.i18n;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;

import java.util.Locale;

/**
 * Creates message text from the XML message catalogs.
 */
public final class XMLMessageCreator implements I18nMessageCreator {

    @Override
    public String createMessage(final BaseMsgID messageID) {
        return XMLMessageSystem.getMessage(messageID, Locale.US);
    }

    @Override
    public String createLocalizedMessage(final BaseMsgID messageID) {
        return XMLMessageSystem.getMessage(messageID, Locale.getDefault());
    }

    @Override
    public String createMessageID(final BaseMsgID messageID) {
        return messageID.getCatalogId() + ":" + messageID.getMessageId();
    }
}
