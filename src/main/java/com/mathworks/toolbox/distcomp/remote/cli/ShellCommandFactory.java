package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

/**
 * Responsible for creating instances of <code>ShellCommand</code>.
 */
class ShellCommandFactory implements CommandFactory<ShellCommand> {
    
    /**
     * The type name used to represent a shell command.
     */
    private static final String SHELL_COMMAND_TYPE = "shell";
    
    /**
     * Construct a <code>ShellCommand</code> based on the given parameter
     * map and shell command line.
     */
    public ShellCommand createCommand(final ParameterMap parameterMap,
                                      final List<String> shellCommand) {
        // The parameter map is ignored. The command line list is handed over as given.
        return new SimpleShellCommand(shellCommand);
    }

    /**
     * Return the <code>ShellCommand</code> <code>Class</code>.
     */
    public Class<ShellCommand> getCommandClass() {
        return ShellCommand.class;
    }

    /**
     * Return a static string uniquely identifying the shell command.
     */
    public String getCommandType() {
        // The type name this factory is registered under.
        return SHELL_COMMAND_TYPE;
    }

    /**
     * Return the empty parameter set since a shell command cannot
     * accept any parameters.
     */
    public ParameterSet getParameterSet() {
        // Being empty, this set gives the user nothing to be prompted for.
        return ParameterSet.EMPTY;
    }

    /**
     * Sets the remote platform to the given platform. This is a no-op as
     * it does not need to be set for shell commands.
     *
     * @param remotePlatform the platform of the host on which shell
     *                       commands are executed.
     */
    public void setRemotePlatform(final PathUtils.Platform remotePlatform) { }
}
