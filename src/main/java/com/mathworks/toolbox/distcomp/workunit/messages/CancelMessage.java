/*
 * Builds the text and identifier of a cancellation message from two message IDs that subclasses
 * supply, one for the plain text and one for the localized text. Both are rendered through an
 * XMLMessageCreator that each instance holds.
 */
package com.mathworks.toolbox.distcomp.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public abstract class CancelMessage implements HasI18nMatlabIdentifiedMessage {
    
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    
    protected CancelMessage() {
        // Nothing to do here
    }
    
    protected abstract BaseMsgID getFilledMessage();
    
    protected abstract BaseMsgID getFilledLocalizedMessage();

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
        // The identifier joins the catalog ID and the message ID of the plain-text message with a
        // colon, and the localized message ID plays no part in it.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
        
}
