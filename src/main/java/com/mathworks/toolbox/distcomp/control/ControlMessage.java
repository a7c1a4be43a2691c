/*
 * Turns a message ID supplied by a subclass into text. Subclasses return a BaseMsgID, and an XML
 * message creator renders it either plainly or localized.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Implements all the extra methods required for a ControlMessage. Descendants of the class should
 * just provide the Message.
 */
public abstract class ControlMessage implements HasI18nMatlabIdentifiedMessage {
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // Uses only getFilledMessage, never the localized ID; for example, catalog "cat" and
        // message "msg" give "cat:msg".
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

}
