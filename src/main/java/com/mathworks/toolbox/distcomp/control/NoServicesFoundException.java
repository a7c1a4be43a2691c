/*
 * Raised when a named service cannot be found. The message ID is built once from the service name
 * and returned for both the plain and the localized message.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

final class NoServicesFoundException extends ControlMessageException {

    private final BaseMsgID fBaseMsgID;


    NoServicesFoundException(final String serviceName) {
        fBaseMsgID = new mjs.NoServiceFound(serviceName);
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
