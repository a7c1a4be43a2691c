/*
 * Concrete base for data-storage failures. A failure is described either by a message creator,
 * with an optional cause and format arguments, or by a BaseMsgID with an optional cause. Every
 * constructor passes its arguments unchanged to StorageException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.sql.SQLException;

public class DataStorageException extends StorageException {

	/**
	 * When the cause is statically typed as SQLException, Java overload resolution picks this
	 * constructor over the Throwable one.
	 */
	public DataStorageException(I18nMatlabIdentifiedMessageCreator messageCreator,
			SQLException cause, Object... args) {
		super(messageCreator, cause, args);
	}

	public DataStorageException(I18nMatlabIdentifiedMessageCreator messageCreator,
			Throwable cause, Object... args) {
		super(messageCreator, cause, args);
	}

	public DataStorageException(I18nMatlabIdentifiedMessageCreator messageCreator, Object... args) {
		super(messageCreator, args);
	}

    public DataStorageException(BaseMsgID messageID, Throwable cause) {
        super(messageID, cause);
    }

    public DataStorageException(BaseMsgID messageID) {
        super(messageID);
    }
}
