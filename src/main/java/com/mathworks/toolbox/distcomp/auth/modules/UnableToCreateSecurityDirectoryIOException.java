package com.mathworks.toolbox.distcomp.auth.modules;

import java.io.File;
import java.io.IOException;

/**
 * {@code IOException} which is thrown when we cannot create a security directory.
 */
public class UnableToCreateSecurityDirectoryIOException extends IOException {

    /**
     * Creates an {@code IOException} from the corresponding {@code CryptoException}
     * by using the {@code CryptoException}'s localized message.
     * 
     * @param auditDirectory The path of the directory to be created.
     */
    UnableToCreateSecurityDirectoryIOException(final File auditDirectory) {
       // The CryptoException is built only to borrow its localized message, so IOException callers
       // see the same text.
       super(new UnableToCreateSecurityDirectoryException(auditDirectory).getLocalizedMessage());
    }

}
