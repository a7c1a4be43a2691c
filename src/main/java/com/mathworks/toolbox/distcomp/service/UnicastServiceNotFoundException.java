/*
 * An AccessorException that keeps its cause and a message id made from the lookup URL; the plain
 * and the localized message are both built from that id on each call.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * No lookup service answered at the host that services were looked up on.
 */
public class UnicastServiceNotFoundException extends AccessorException {

    private static final long serialVersionUID = 1L;

    private final BaseMsgID fMessageID;

    public UnicastServiceNotFoundException(final String lookupURL, final Throwable cause) {
        super(cause);
        fMessageID = new mjs.NoServiceFound(lookupURL);
    }

    @Override
    public String getMessage() {
        return new XMLMessageCreator().createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return new XMLMessageCreator().createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        // Reported as the catalog id and the message id joined by a colon.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
