/*
 * Checked exception naming a persistence directory and a cause, which may be null. Its message is
 * the catalog text for PersistenceDirProblem, followed by the directory and the cause.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.File;

/**
 * A service's persistence directory could not be made, written or read.
 */
public class PersistenceDirException extends Exception implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed message ID, shared by getMessage, getLocalizedMessage and getMessageID.
     */
    private final BaseMsgID fMessageID = new mjs.PersistenceDirProblem();
    private final File fDirectory;

    public PersistenceDirException(final File directory, final Throwable cause) {
        super(cause);
        fDirectory = directory;
    }

    @Override
    public String getMessage() {
        // Built on each call. For example, text T, directory /d and cause C give "T /d: C"; a null
        // cause is written as null.
        return new XMLMessageCreator().createMessage(fMessageID) + " " + fDirectory + ": " + getCause();
    }

    @Override
    public String getLocalizedMessage() {
        return new XMLMessageCreator().createLocalizedMessage(fMessageID) + " " + fDirectory + ": " + getCause();
    }

    @Override
    public String getMessageID() {
        // Catalog ID and message ID joined by a colon.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
