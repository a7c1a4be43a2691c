package com.mathworks.matlabserver.internalservices.message;

import java.io.Serializable;

/**
 * Marker interface for the messages that travel in a MessageContainerDO between the client, the
 * server and the worker.
 */
public interface MLSMessage extends Serializable {
}
