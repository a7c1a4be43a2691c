/*
 * Common serializable base for the messages sent to the remote execution service.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * A message to the remote execution service on a Windows host.
 */
public abstract class RemoteExecutionMessage implements Message {
    private static final long serialVersionUID = 1L;
}
