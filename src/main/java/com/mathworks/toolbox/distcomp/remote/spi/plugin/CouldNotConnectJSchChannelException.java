/*
 * Wraps a JSchException raised when a channel fails to connect, filling its message from a log ID
 * plus the cause's text.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

/**
 * Thrown when a JSch channel could not be connected.
 */
public final class CouldNotConnectJSchChannelException extends ProtocolDispatchException {

    private final String fLogIDString;

    CouldNotConnectJSchChannelException(String logIDString, JSchException cause) {
        super(cause);
        fLogIDString = logIDString;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // Builds a new message ID on each call from the stored log ID and the cause's plain
        // message; the localized variant differs only in text source.
        return new remote.CouldNotConnectJSchChannel(fLogIDString, getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new remote.CouldNotConnectJSchChannel(fLogIDString, getCause().getLocalizedMessage());
    }
}
