package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

/**
 * CommandFactory assists in the creation of {@link Command Commands} for the command line application.
 * An implementation of this class accepts command-line parameters and transforms them into
 * a command which can be executed through the command line application.
 */
public interface CommandFactory<C extends Command> {
    /**
     * Returns the set of {@link Parameter Parameters} which can be used to construct command line arguments.
     * Command line options allow the specification of a set of extra parameters.  These parameters can include
     * information that optionally or necessarily assists in the creation of {@link Command Commands} to be run from the command line.
     * The set of possible parameters is specific to the command to be run by an implementing {@link CommandFactory CommandFactory}.
     * The parameter values provided by the command line will be passed in via the {@link #createCommand(ParameterMap, List<String>) ParameterMap}
     * passed into the {@link #createCommand(ParameterMap, List<String>) createCommand} method.
     * @return ParameterSet Set of parameters relevant to this type of command.
     */
    public ParameterSet getParameterSet();

    /**
     * Create a Command to be executed on the command line by using the given parameterMap and the remote command arguments.
     * Given a ParameterMap, constructed using a {@link ParameterSet ParameterSet} of those parameters obtained by calling
     * {@link #getParameterSet() getParameterSet}, command line arguments may be "transformed" into a saught after
     * {@link Command Command}.
     * @param arguments The command line arguments to create a command with.
     * @param parameterMap ParameterMap map from ParameterInProtocol to Object.
     * @return Command A Command equivalent of argument and parameterMap.
     */
    public C createCommand(final ParameterMap parameterMap, final List<String> arguments)
    throws CommandCreationException;

    /**
     * @return returns the command class this command factory creates.
     */
    public Class<C> getCommandClass();
    
    /**
     * @return Returns the command type of this command factory.
     */
    public String getCommandType();
    
    /**
     * @param platform the platform of the host on which the command will be run.
     * 
     * This is normally determined by the host supplied on the command line but if it
     * is known to be a different value at runtime you can override it here.
     */
    public void setRemotePlatform(PathUtils.Platform platform);
}
