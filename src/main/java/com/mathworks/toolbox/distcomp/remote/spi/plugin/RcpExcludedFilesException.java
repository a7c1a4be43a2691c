/*
 * Signals that a copy command excluding some files reached the rcp copier, which refuses it; the
 * message is built once from the command's text.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

final class RcpExcludedFilesException extends ProtocolDispatchException {
    private final BaseMsgID fBaseMsgID;
    
    RcpExcludedFilesException(CopyCommand command) {
        this.fBaseMsgID = new remote.RcpExcludedFiles(command.toString());
    }
    
    /**
     * Both getters return the same message ID.
     */
    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
    
}
