/*
 * A RemoteException whose text comes from an internationalized message catalogue instead of a
 * fixed string. Message, localized message and message ID are all built on each call from the
 * cause's message, wrapped in a PCTOrMDCSException message ID. So the cause must be set for any of
 * them to work.
 */
package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.RemoteException;

/**
 * The I18n equivalent of a {@link RemoteException}.
 */
public final class DistcompException extends RemoteException implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator;
    private final Throwable fCause;

    public DistcompException(final Throwable cause) {
        // The message given to the superclass is empty, because getMessage and getLocalizedMessage
        // are overridden to build the text.
        super("", cause);
        fErrorMessageCreator = new XMLMessageCreator();
        fCause = cause;
    }

    @Override
    public String getMessage() {
        // The cause's plain message becomes the argument of the catalogue message, which the XML
        // creator renders as text.
        final remote.PCTOrMDCSException e = new remote.PCTOrMDCSException(fCause.getMessage());
        return fErrorMessageCreator.createMessage(e);
    }

    @Override
    public String getLocalizedMessage() {
        final remote.PCTOrMDCSException e = new remote.PCTOrMDCSException(fCause.getLocalizedMessage());
        return fErrorMessageCreator.createLocalizedMessage(e);
    }

    @Override
    public String getMessageID() {
        // The ID takes the form catalogId:messageId, taken from the same message type that
        // getMessage uses.
        final BaseMsgID id = new remote.PCTOrMDCSException(fCause.getMessage());
        return id.getCatalogId() + ":" + id.getMessageId();
    }

}
