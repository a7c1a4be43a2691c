package com.mathworks.toolbox.distcomp.local;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An exception class to be used to indicate an error in when running mpiexec to execute a
 * parallel job.
 *
 * <p>Messages are created from a message ID so that localised messages can be displayed.</p>
 */
public class MpiexecException extends Exception implements I18nMatlabIdentifiedException {

    /**
     * The formatter that is used for creating the message.
     */
    private final XMLMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    /**
     * The ID of the message that should be displayed.
     */
    private final BaseMsgID fMessageID;

    /**
     * The Constructor.
     *
     * @param messageID the ID of the error message to that should be used.
     * @param cause a throwable that details what caused this exception.
     */
    public MpiexecException(final BaseMsgID messageID, final Throwable cause) {
        // No message text goes to super. getMessage and getLocalizedMessage build the text from
        // the ID on every call.
        super(cause);
        fMessageID = messageID;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        // The format is "<catalogId>:<messageId>", joining the two parts of the message ID with a
        // colon.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
