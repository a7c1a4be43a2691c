package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Indicates that a Message was sent to a remote Instance that cannot be found. This can occur when the local client has not
 * been connected to that remote instances yet
 */
@SuppressWarnings("serial")
public abstract class NoSuchDestinationException extends RuntimeException implements I18nMatlabIdentifiedException {
	/**
	 * Messages are built on every call from the IDs that the subclass fills in.
	 */
	private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
	
	protected abstract BaseMsgID getFilledMessage();
	protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }
    
    @Override
    public String getLocalizedMessage() {
        // Uses its own message ID, which can differ from the one used by getMessage.
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }
	
	public String getMessageID() {
		// Produces catalogId:messageId from the non-localized message.
		return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
	}

}
