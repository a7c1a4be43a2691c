package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * There was an attempt to set a control value to an illegal value.
 */
public abstract class IllegalControlValueException extends IllegalArgumentException 
        implements I18nMatlabIdentifiedException
{
    /**
     * Each exception instance has its own creator, used by the message methods below.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    /**
     * Simple default constructor.
     */
    public IllegalControlValueException()
    {
        // INTENTIONALLY EMPTY
    }

    /**
     * One parameter constructor.
     * @param e cause of the illegal control value
     */
    public IllegalControlValueException(final Throwable e)
    {
        super(e);
    }
    
    /**
     * getMessage and getMessageID use the first ID, while getLocalizedMessage uses the second.
     */
    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();
    
    public String getMessage() {
        return fErrorMessageCreator.createMessage(this.getFilledMessage());
    }

    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(this.getFilledLocalizedMessage());
    }

    public String getMessageID() {
        // The ID has the form "catalogId:messageId", for example catalog "cat" and message "bad"
        // give "cat:bad".
        return this.getFilledMessage().getCatalogId() + ":" + this.getFilledMessage().getMessageId();
    }
}
