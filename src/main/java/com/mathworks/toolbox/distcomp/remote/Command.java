package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;

/**
 * Interface defining the minimum characteristics required of a command.
 */
public interface Command extends Serializable {
}
