/*
 * Unchecked exception identified by a message ID. Its English and localized messages are built
 * from that ID by a message creator on every call rather than stored. An XML-based creator is used
 * unless the caller passes one.
 */
package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Identifies and i18ns the message of this {@link RuntimeException}.
 */
public abstract class I18nRuntimeException extends RuntimeException implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMessageID;

    /**
     * Leaves the cause unset, unlike the other constructors.
     */
    public I18nRuntimeException(final BaseMsgID messageID) {
        fMessageID = messageID;
        fMessageCreator = new XMLMessageCreator();
    }

    public I18nRuntimeException(final BaseMsgID messageID, final Throwable cause) {
        this(messageID, cause, new XMLMessageCreator());
    }

    public I18nRuntimeException(final BaseMsgID messageID, final Throwable cause,
                                final I18nMessageCreator I18nMessageCreator) {
        super(cause);
        fMessageID = messageID;
        this.fMessageCreator = I18nMessageCreator;
    }

    public String getMessageID() {
        // Joins the catalog and message IDs with a colon, e.g. catalog "abc" and message "def"
        // give "abc:def".
        return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
    }

    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }
}
