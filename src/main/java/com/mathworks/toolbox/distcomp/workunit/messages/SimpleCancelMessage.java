/*
 * Cancel message backed by one message ID, used for both the plain and the localized text, so the
 * two differ only in how CancelMessage renders them.
 */
package com.mathworks.toolbox.distcomp.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;

public class SimpleCancelMessage extends CancelMessage {
    
    private final BaseMsgID fMessageID;
    
    public SimpleCancelMessage(final BaseMsgID messageID) {
        fMessageID = messageID;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }

}
