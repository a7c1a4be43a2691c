package com.mathworks.toolbox.distcomp.remote;

import java.util.List;

/**
 * A command to be run by a shell on a host.
 */
public interface ShellCommand extends Command {

    /**
     * @return the words of the command, which the senders join with spaces where the shell takes
     * a single command string.
     */
    List<String> getCommand();
}
