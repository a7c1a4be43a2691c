package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

import java.io.File;

/**
 * When copying files from the local host to the remote host, the file must exist on the local
 * host.
 */
public final class LocalFileDoesNotExistException extends ProtocolDispatchException {
    
    private final BaseMsgID fBaseMsgID;
    
    /**
     * The message is built once, from the file path and hostname, and both message getters return
     * that same object.
     */
    LocalFileDoesNotExistException(final String hostname, final File file) {
        this.fBaseMsgID = new remote.LocalFileDoesNotExist(file.toString(), hostname);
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
