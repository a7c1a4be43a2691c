/*
 * Exception whose text is not stored but built on each request from a catalog message ID through
 * an XML message creator, with separate plain and localized lookups.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

@SuppressWarnings("serial")
public class ServiceStarterException extends Exception implements I18nMatlabIdentifiedException
{
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    
    private final BaseMsgID fMessageID;
    
    public ServiceStarterException(BaseMsgID messageID) 
    {
        fMessageID = messageID;
    }
    
    public ServiceStarterException(BaseMsgID messageID, Throwable cause) 
    {
        super(cause);
        fMessageID = messageID;
    }

    @Override
    public String getMessage()
    {
        return fErrorMessageCreator.createMessage(fMessageID);
    }
    
    @Override
    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }
    
    /**
     * Joins the catalog ID and message ID with a colon, so catalog X and message Y give X:Y; the
     * message ID must be non-null here, since both parts are read from it directly.
     */
    @Override
    public String getMessageID()
    {
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
