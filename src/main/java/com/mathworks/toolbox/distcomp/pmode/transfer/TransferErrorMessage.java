/*
 * Wraps one resource message ID and turns it into text through an XMLMessageCreator, in plain or
 * localized form. It also forms an identifier from that ID.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Class that wraps the error i18n mechanism for a single message ID.
 */
class TransferErrorMessage implements HasI18nMatlabIdentifiedMessage {
    
    
    //// PRIVATE INTERFACE /////////////////////////////////////////
    
    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMessageID;
    
    TransferErrorMessage(BaseMsgID messageID) {
        fMessageCreator = new XMLMessageCreator();
        fMessageID = messageID;
    }
    
    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }

    public String getMessageID() {
        // Example: catalog ID "a" and message ID "b" give "a:b".
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }

}
