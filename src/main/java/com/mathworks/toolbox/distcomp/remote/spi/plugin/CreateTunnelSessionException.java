package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

/**
 * This is the exception we throw if we're unable to create the JSch Session we use to generate the
 * SSH tunnel.
 */
public class CreateTunnelSessionException extends ProtocolDispatchException {

    private final BaseMsgID fBaseMsgID;

    /**
     * The cause is kept for chaining, but the message carries only the log ID, never the cause's
     * text.
     */
    CreateTunnelSessionException(final String logIDString, final JSchException cause) {
        super(cause);
        // Built once and returned for both the plain and localized message.
        fBaseMsgID = new remote.CreateTunnelSession(logIDString);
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
