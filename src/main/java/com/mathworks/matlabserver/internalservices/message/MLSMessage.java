/*
 * Contract every message meets: it is Serializable and exposes a uuid string that ties responses
 * to requests.
 */
package com.mathworks.matlabserver.internalservices.message;

import java.io.Serializable;

/**
 * A message that travels in a MessageContainerDO between the client, the server and the worker;
 * a response carries the uuid of its request.
 */
public interface MLSMessage extends Serializable {
    public String getUuid();
}
