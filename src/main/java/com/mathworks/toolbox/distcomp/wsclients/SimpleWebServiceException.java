package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;

/** An exception that should be thrown to indicate that a web service call failed. */
public class SimpleWebServiceException extends WebServiceException
{
    private final BaseMsgID fMessageID;
    
    /**
     * Constructs a new WebServiceException
     * @param messageID message ID for this exception
     * @param cause cause of this exception.
     */
    public SimpleWebServiceException(final BaseMsgID messageID, final Throwable cause)
    {
        super(cause);        
        // The same ID is returned for plain and localized text, so both render from one catalog
        // entry. The cause is only chained.
        fMessageID = messageID;
    }

    @Override
    protected BaseMsgID getFilledMessage()
    {
        return fMessageID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return fMessageID;
    }   
}
