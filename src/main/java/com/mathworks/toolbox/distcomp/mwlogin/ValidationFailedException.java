/*
 * Base exception for login validation failures whose texts are derived from a message ID instead
 * of a stored string. Each accessor passes the single ID given to the protected constructors to an
 * XMLMessageCreator, so the message, the localized message and the message ID are all produced on
 * demand from it.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public class ValidationFailedException extends MJSException implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;

    // This constructor should be used only by subclasses (protected)
    protected ValidationFailedException(final BaseMsgID msgID) {
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = msgID;
    }

    // This constructor should be used only by subclasses (protected)
    protected ValidationFailedException(final BaseMsgID msgID, final Exception exception) {
        // The underlying exception is kept only as the cause; the message text still comes from
        // the ID, not from the cause.
        super(exception);
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = msgID;
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
