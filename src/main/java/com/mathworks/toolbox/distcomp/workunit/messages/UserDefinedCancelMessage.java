/*
 * Cancel message carrying caller-supplied text: the constructor wraps the string in one
 * mjs.UserDefined message ID, which then serves for the plain text, the localized text and the
 * identifier.
 */
package com.mathworks.toolbox.distcomp.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

public final class UserDefinedCancelMessage extends CancelMessage {

    private final BaseMsgID fMessageID;
    
    public UserDefinedCancelMessage(final String message)  {
        fMessageID = new mjs.UserDefined(message);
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
