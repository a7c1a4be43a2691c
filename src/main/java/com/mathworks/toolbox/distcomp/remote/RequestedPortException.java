/*
 * Reports a dispatch failure about two port numbers by turning both into decimal strings inside
 * one remote.RequestedPort message, built once so the plain and localized messages return the same
 * data on every call.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

public final class RequestedPortException extends DispatchException {
    // Cached values
    private final BaseMsgID fBaseMsgID;
    
    public RequestedPortException(int port, int requestedPort) {
        fBaseMsgID = new remote.RequestedPort(Integer.toString(port), Integer.toString(requestedPort));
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
