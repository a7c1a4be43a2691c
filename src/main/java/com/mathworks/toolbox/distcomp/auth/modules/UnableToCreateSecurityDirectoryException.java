package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.CryptoException;

import java.io.File;

/**
 * Exception which is thrown when we cannot create a security directory.
 */
public class UnableToCreateSecurityDirectoryException extends CryptoException {
    
    private final BaseMsgID fBaseMsgID;

    /**
     * Constructs the exception.
     * @param auditDirectory the path of the directory to be created.
     */
    UnableToCreateSecurityDirectoryException(final File auditDirectory) {
        // The message id is built once from the path text and serves both the plain and the
        // localized message. A null directory throws here.
        fBaseMsgID = new mjs.UnableToCreateSecurityDirectory(auditDirectory.toString());
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

}
