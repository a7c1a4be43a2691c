package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * A message that controls the session itself (keep-alive, shutdown) rather than carrying work.
 */
public interface ControlMessage extends Message {
}
