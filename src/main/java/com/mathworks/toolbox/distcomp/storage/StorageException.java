/*
 * Builds its message on demand from one of two sources: a storage error code with its arguments,
 * or a message catalog id. Each constructor sets exactly one of fMessageCreator and fMessageID.
 * Every getter checks the creator first and falls back to the catalog id.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.sql.SQLException;

/**
 * A failure of the job manager's storage. Its message comes either from a storage error code of
 * the storage's resource bundle with its arguments, or from a message catalog id.
 */
public class StorageException extends MJSException implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    /**
     * Set together with fArgs by the error-code constructors, and null in the catalog-id ones.
     */
    private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
    private final Object[] fArgs;
    private final BaseMsgID fMessageID;

    public StorageException(final I18nMatlabIdentifiedMessageCreator messageCreator,
                            final SQLException cause, final Object... args) {
        // The cast selects the Throwable constructor; without it the call would resolve to this
        // constructor itself.
        this(messageCreator, (Throwable) cause, args);
    }

    public StorageException(final I18nMatlabIdentifiedMessageCreator messageCreator,
                            final Throwable cause, final Object... args) {
        super(cause);
        fMessageCreator = messageCreator;
        fArgs = args;
        fMessageID = null;
    }

    public StorageException(final I18nMatlabIdentifiedMessageCreator messageCreator, final Object... args) {
        super();
        fMessageCreator = messageCreator;
        fArgs = args;
        fMessageID = null;
    }

    /**
     * Takes a catalog id and a cause; fArgs stays null because the id takes no arguments.
     */
    public StorageException(final BaseMsgID messageID, final Throwable cause) {
        super(cause);
        fMessageCreator = null;
        fArgs = null;
        fMessageID = messageID;
    }

    public StorageException(final BaseMsgID messageID) {
        super();
        fMessageCreator = null;
        fArgs = null;
        fMessageID = messageID;
    }

    @Override
    public String getMessage() {
        // The text is built on every call rather than stored when the exception is thrown.
        return fMessageCreator != null ? fMessageCreator.createMessage(fArgs)
                                        : new XMLMessageCreator().createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator != null ? fMessageCreator.createLocalizedMessage(fArgs)
                                        : new XMLMessageCreator().createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        // With a catalog id, the catalog and message ids are joined by a colon, the same colon
        // form the storage codes' ids use.
        return fMessageCreator != null ? fMessageCreator.getMessageID()
                                        : fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
