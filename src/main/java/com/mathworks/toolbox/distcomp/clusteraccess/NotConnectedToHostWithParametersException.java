/*
 * Signals that no available connection matches a given HostInfo, and builds both its English and
 * localized messages from that host's name.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception to indicate that no available connection is associated with
 * a passed {@link HostInfo}.
 */
public final class NotConnectedToHostWithParametersException
        extends RemoteMachineException {
    private final HostInfo fHostInfo;

    NotConnectedToHostWithParametersException(HostInfo hostInfo) {
        fHostInfo = hostInfo;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // The host info is read only here, when a message or message ID is requested, not when the
        // exception is constructed.
        return new remote.NotConnectedToHostWithParameters(fHostInfo.getHostname());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new remote.NotConnectedToHostWithParameters(fHostInfo.getHostname());
    }
}
