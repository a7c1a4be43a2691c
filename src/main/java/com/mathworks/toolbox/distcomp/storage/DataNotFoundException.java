/*
 * Abstract failure for missing stored data. It is built either from a message creator with
 * arguments or from a message ID with a cause, and both go unchanged to DataStorageException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class DataNotFoundException extends DataStorageException {
	public DataNotFoundException(I18nMatlabIdentifiedMessageCreator messageCreator, Object... args) {
		super(messageCreator, args);
	}
	
	public DataNotFoundException(BaseMsgID messageID, Throwable cause) {
        super(messageID, cause);
    }
}
