package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

import java.io.File;

/**
 * Thrown when the local file to copy does not exist; the message contains the filename.
 */
public class JSchCopyFileDoesNotExistException extends ProtocolDispatchException {

    private final BaseMsgID fBaseMsgID;

    /**
     * The file must not be null. No cause is chained, and the message holds only the file's path
     * string.
     */
    JSchCopyFileDoesNotExistException(File file) {
        // Built once, so both the plain and localized messages show the same path.
        fBaseMsgID = new remote.JSchCopyFileDoesNotExist(file.toString());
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
