/*
 * Resolves catalog message identifiers through XMLMessageSystem, in US English or in the default
 * locale, and builds the catalog:id identifier string.
 */
package com.mathworks.toolbox.parallel.util.i18n;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;

import java.io.Serializable;
import java.util.Locale;

/**
 * Creates message text from the XML message catalogs. It has no state, and goes along with the
 * exceptions that hold it when they are sent to another process.
 */
public final class XMLMessageCreator implements I18nMessageCreator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String createMessage(final BaseMsgID messageID) {
        // Locale.US gives the fixed English text whatever locale the process runs in.
        return XMLMessageSystem.getMessage(messageID, Locale.US);
    }

    @Override
    public String createLocalizedMessage(final BaseMsgID messageID) {
        // Locale.getDefault is read on each call, so a changed default locale takes effect for
        // later messages.
        return XMLMessageSystem.getMessage(messageID, Locale.getDefault());
    }

    @Override
    public String createMessageID(final BaseMsgID messageID) {
        return messageID.getCatalogId() + ":" + messageID.getMessageId();
    }
}
