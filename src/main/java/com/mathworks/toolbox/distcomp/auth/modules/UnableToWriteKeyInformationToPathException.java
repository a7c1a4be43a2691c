package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

import java.io.File;

/**
 * Exception which is thrown when we cannot write key information to a specified
 * path.
 */
public class UnableToWriteKeyInformationToPathException extends ModuleCreationException {
    
    private final File fDirPath;

    /**
     * Constructs the exception.
     * 
     * @param dirPath The path the key information could not be written to.
     * @param cause The underlying cause of this exception.
     */
    UnableToWriteKeyInformationToPathException(final File dirPath,
                                               final Throwable cause) {
        // The cause is required: both message methods read it, and a null cause would throw there.
        super(cause);
        fDirPath = dirPath;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // Built fresh on each call from the path and the cause's plain message.
        return new mjs.UnableToWriteKeyInformationToPath(fDirPath.toString(), getCause().getMessage());
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        // Same as above, but uses the cause's localized message.
        return new mjs.UnableToWriteKeyInformationToPath(fDirPath.toString(), getCause().getLocalizedMessage());
    }

}
