package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An i18n aware internal error which can be thrown when parsing unfamiliar output.
 */
public abstract class I18nInternalStateException
    extends RuntimeException
    implements I18nMatlabIdentifiedException {
    
    private final I18nMessageCreator fErrorMessageCreator;
    
    /**
     * Default Constructor - creates the messages using an XML message creator.
     */
    public I18nInternalStateException() {
    	fErrorMessageCreator = new XMLMessageCreator();
    }
    
    /**
     * Returns the filled message ID used to build the message.
     */
    protected abstract BaseMsgID getFilledMessage();
    
    /**
     * Returns the filled message ID used to build the localized message.
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();
    
    public String getMessage() {
        // Plain and localized text are built from two separate message IDs, so a subclass may fill
        // each with differently localized arguments.
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }
    
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }
    
    public String getMessageID() {
    	// Always built from the plain ID, never the localized one, as "catalogId:messageId".
    	// getFilledMessage runs twice, so a subclass that builds a new ID per call creates two
    	// here.
    	return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
