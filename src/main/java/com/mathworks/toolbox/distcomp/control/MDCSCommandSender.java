package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

/**
 * A protocol that sends {@link MDCSCommand}s to a host's cluster control daemon and runs them there.
 */
public interface MDCSCommandSender extends Protocol {

    /**
     * Sends the command to the host, runs it there and waits for its results.
     *
     * @throws MDCSDispatchException if the command could not be sent or failed on the host
     */
    MDCSFuture sendAndRun(MDCSCommand command, String host, ParameterMap parameters) throws MDCSDispatchException;
}
