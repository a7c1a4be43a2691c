package com.mathworks.toolbox.distcomp.control;

import java.io.Serializable;

/**
 * What running an {@link MDCSCommand} on the remote host gives back to the sender. It travels back
 * over the remote command connection, so it is serializable.
 */
public interface MDCSCommandResults extends Serializable {
}
