/*
 * Names the storage failures and gives each its message text, bundle key and MATLAB error id, all
 * derived from the constant's name, so that a constant can serve as the message creator of a
 * StorageException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Errors of the database storage of jobs and tasks.
 */
public enum JobStorageErrorCode implements I18nMatlabIdentifiedMessageCreator {
    /**
     * Renaming a constant changes its bundle key and its error id, so the matching key in
     * RES_errors has to be renamed with it.
     */
    OpenDatabaseError,
    CloseDatabaseError,
    PutWorkUnitError,
    RemoveWorkUnitError,
    ReadWorkUnitError,
    UpdateWorkUnitError,
    QueueError;

    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:";

    @Override
    public String createMessage(Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }

    @Override
    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey() {
        // For OpenDatabaseError this gives parallel.cluster.storage.OpenDatabaseError.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    @Override
    public String getMessageID() {
        // For QueueError this gives parallel:cluster:storage:QueueError.
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
