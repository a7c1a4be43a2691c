/*
 * Raised when the storage cannot be opened; catching StorageException also catches it.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * The storage could not be opened.
 */
public class StorageInitException extends StorageException {

    private static final long serialVersionUID = 1L;

    /**
     * The only form: a storage error code, the cause and the code's arguments.
     */
    public StorageInitException(final I18nMatlabIdentifiedMessageCreator messageCreator,
                                final Throwable cause, final Object... args) {
        super(messageCreator, cause, args);
    }
}
