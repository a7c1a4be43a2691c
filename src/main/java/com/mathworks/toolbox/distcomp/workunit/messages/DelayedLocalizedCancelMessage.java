/*
 * Cancel message whose plain and localized texts can come from two different message IDs, fixed at
 * construction and handed back unchanged to CancelMessage for rendering.
 */
package com.mathworks.toolbox.distcomp.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;

public abstract class DelayedLocalizedCancelMessage extends CancelMessage {

    private final BaseMsgID fUSMessage;
    private final BaseMsgID fL10nMessage;
    
    protected DelayedLocalizedCancelMessage(BaseMsgID usMsg, BaseMsgID l10nMsg) {
        fUSMessage = usMsg;
        fL10nMessage = l10nMsg;
    }
    
    @Override
    protected BaseMsgID getFilledMessage() {
        return fUSMessage;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fL10nMessage;
    }

}
