/*
 * Wraps an RMI ExportException in an MJSException. Its message, localized message and MATLAB-style
 * ID all come from one fixed PortUnavailable message ID, rendered through an XMLMessageCreator
 * rather than taken from the cause.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.server.ExportException;

/**
 * Thrown when an export fails because the port is not available.
 */
public class PortUnavailableException extends MJSException implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    /**
     * Build PortUnavailableException
     *
     * @param cause of the exception
     */
    public PortUnavailableException(ExportException cause) {
        super(cause);
        fMessageID = new mjs.PortUnavailable();
    }

    @Override
    public String getMessage() {
        // The cause's message is not used here; the text always comes from the PortUnavailable ID.
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID () {
        // Joins the catalog ID and the message ID with a colon, giving the form catalog:message.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
