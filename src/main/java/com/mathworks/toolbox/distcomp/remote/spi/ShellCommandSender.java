package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;

/**
 * Protocol for running shell commands on a host.
 */
public interface ShellCommandSender extends Protocol {

    /**
     * Start the shell command on the host using the connection properties.
     *
     * @param command the command to run.
     * @param hostname the host on which to run it.
     * @param parameters the connection properties required to run the command on the host.
     * @return a handle to the running command, its streams and its exit status.
     * @throws DispatchException if the command cannot be started.
     */
    public ShellFuture sendAndRun(ShellCommand command, String hostname, ParameterMap parameters) throws DispatchException;
}
