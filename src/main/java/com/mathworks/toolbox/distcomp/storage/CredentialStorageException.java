/*
 * Abstract base for credential-storage failures, so only subclasses can be thrown. Each
 * constructor accepts only a CredentialStorageErrorCode and forwards it, with any cause and the
 * message arguments, to StorageException.
 */
package com.mathworks.toolbox.distcomp.storage;

import java.sql.SQLException;

public abstract class CredentialStorageException extends StorageException {

	public CredentialStorageException(CredentialStorageErrorCode messageCreator,
			SQLException cause, Object... args) {
		super(messageCreator, cause, args);
	}

	public CredentialStorageException(CredentialStorageErrorCode messageCreator,
			Throwable cause, Object... args) {
		super(messageCreator, cause, args);
	}

	public CredentialStorageException(CredentialStorageErrorCode messageCreator, Object... args) {
		super(messageCreator, args);
	}

	
	
}
