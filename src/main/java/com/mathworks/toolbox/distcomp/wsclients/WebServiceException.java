package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/** An exception that should be thrown to indicate that a web service call failed. */
public abstract class WebServiceException extends MJSException implements I18nMatlabIdentifiedException
{
    /**
     * Turns message IDs into text. The protected constructor always uses an XMLMessageCreator.
     */
    private final I18nMessageCreator fMessageCreator;
        
    protected WebServiceException(final Throwable cause)
    {
        super(cause);
        
        fMessageCreator = new XMLMessageCreator();
    }
    
    /**
     * Constructor
     * @param cause          cause of this exception
     * @param messageCreator creator for the 2 messages associated with this exception
     */
    public WebServiceException(final Throwable            cause, 
                               final I18nMessageCreator   messageCreator)
    {
        super(cause);
        fMessageCreator = messageCreator;
    }
    
    /**
     * @return the message that this exception is wrapping.
     */
    protected abstract BaseMsgID getFilledMessage();
    
    /**
     * @return the localized version of the message that this exception is wrapping.
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();
    
    @Override
    public String getMessageID() {
        // Uses the plain ID as "catalog:message", so callers matching on the ID see the same value
        // in every locale.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
    
    @Override
    public String getMessage() {
        // getFilledMessage is called on each request, so subclasses that build a new ID each time
        // reflect their cause's current text.
        return fMessageCreator.createMessage(getFilledMessage());
    }
    
    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

}
