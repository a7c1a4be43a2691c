package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;

/**
 * If the user specifies the location of an rcp executable that does not exist, abort.
 */
public final class MissingRcpCommandException extends InvalidValueException {
    
    private final BaseMsgID fBaseMsgID;
    
    /**
     * Thrown only for an explicitly set RCP_COMMAND path that does not exist; the default value is
     * never checked this way.
     */
    MissingRcpCommandException(final String rcpCommand) {
        this.fBaseMsgID = new remote.MissingRcpCommand(rcpCommand);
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
