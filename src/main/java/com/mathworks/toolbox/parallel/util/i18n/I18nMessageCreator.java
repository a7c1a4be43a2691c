package com.mathworks.toolbox.parallel.util.i18n;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Turns catalog messages into text and identifiers.
 */
public interface I18nMessageCreator {
    /**
     * Returns the text of the message in English.
     */
    String createMessage(BaseMsgID messageID);

    /**
     * Returns the text of the message in the default locale.
     */
    String createLocalizedMessage(BaseMsgID messageID);

    /**
     * Returns the identifier of the message, {@code catalog:id}.
     */
    String createMessageID(BaseMsgID messageID);
}
