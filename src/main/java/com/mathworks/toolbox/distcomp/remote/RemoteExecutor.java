package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSFTPCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides the ability to asynchronously execute any command
 * using one of the existing Protocols. The ParameterSet that the
 * RemoteExecutor will populate is also available.
 */
public final class RemoteExecutor {
    // Prohibit instantiation.
    private RemoteExecutor() {
    }
    
    /*
     * Parameters and protocols corresponding to SSH/SFTP protocol:
     * JSchSFTPCopier and JSchShellSender.
     */
    private static final ParametersAndProtocols SSH_SFTP_PARAMETERS_AND_PROTOCOLS;
    
    /*
     * Parameters and protocols corresponding to PeerOrLocalShellSender protocol.
     */
    private static final ParametersAndProtocols SC_PARAMETERS_AND_PROTOCOLS;
    
    static {
        // Built once at class load. These protocol instances are created here directly and are
        // separate from the ones ProtocolProvider creates.
        SSH_SFTP_PARAMETERS_AND_PROTOCOLS = createSshSftpParametersAndProtocols();
        SC_PARAMETERS_AND_PROTOCOLS = createScParametersAndProtocols();
    }
    
    private static ParametersAndProtocols createSshSftpParametersAndProtocols() {
        final JSchSFTPCopier jschSftpCopier = new JSchSFTPCopier();
        final JSchShellSender shellSender = new JSchShellSender();
        
        // This parameter set comes from SshParameter, not from either protocol instance.
        final ParameterSet parameterSet = SshParameter.SSH_PARAMETER_SET;
        
        final Map<Class<? extends Command>, Protocol> protocolMap =
            new HashMap<Class<? extends Command>, Protocol>();
        protocolMap.put(shellSender.getCommandClass(), shellSender);
        // One SFTP copier instance serves copy, remove and list-attributes commands.
        protocolMap.put(CopyCommand.class, jschSftpCopier);
        protocolMap.put(RemoveFileCommand.class, jschSftpCopier);
        protocolMap.put(ListFileAttributesCommand.class, jschSftpCopier);
        
        return new ParametersAndProtocols(parameterSet, protocolMap);
    }
    
    private static ParametersAndProtocols createScParametersAndProtocols() {
        final ShellCommandSender shellSender = new PeerOrLocalShellSender();
        // The SC set gathers the sender's own parameters.
        final ParameterSet parameterSet = shellSender.getParameterSet();
        
        final Map<Class<? extends Command>, Protocol> protocolMap =
            new HashMap<Class<? extends Command>, Protocol>();
        protocolMap.put(shellSender.getCommandClass(), shellSender);
        
        return new ParametersAndProtocols(parameterSet, protocolMap);
    }
    
    /*
     * Determines the appropriate protocol to perform the required operations.
     */
    private static ParametersAndProtocols selectParametersAndProtocols(
            final PathUtils.PlatformType targetPlatform,
            final Set<Class<? extends Command>> commands)
    throws NoCommonProtocolSetException {
        
        final PathUtils.PlatformType localPlatform = PathUtils.Platform.getLocal().getPlatformType();
        
        // Only Windows-to-Windows uses the SC set, and only when it can serve all the
        // commands. Every other case goes to SSH.
        if (PathUtils.PlatformType.WINDOWS == localPlatform &&
            PathUtils.PlatformType.WINDOWS == targetPlatform &&
            SC_PARAMETERS_AND_PROTOCOLS.hasProtocolForAll(commands)) {
            // If both local and remote platforms are Windows use SC protocol.
            return SC_PARAMETERS_AND_PROTOCOLS;
        }
        
        // Otherwise, use SSH/SFTP protocol.
        if (SSH_SFTP_PARAMETERS_AND_PROTOCOLS.hasProtocolForAll(commands)) {
            return SSH_SFTP_PARAMETERS_AND_PROTOCOLS;
        }
        
        // Reached only when some command has no SSH/SFTP protocol.
        throw new NoCommonProtocolSetException(commands);
    }
    
    /**
     * Return the appropriate ParameterSet for the target platform and for the
     * given commands that will subsequently be executed.
     * In effect, this method looks at the protocols which are able to fulfill the
     * given commands and which are appropriate for the target platform.
     * It passes back a ParameterSet which can be used to gather the required
     * parameters for one of those protocols.
     * @param targetPlatform identifier for the OS running on the destination machine, from which we choose
     * the protocol we wish to use.
     * @param commands set of Commands that must be supported by the protocol.
     * @return a ParameterSet into which the necessary parameters for one of the
     * protocols appropriate to the target platform should be entered.
     * @throws NoCommonProtocolSetException if there is no available protocol which can support
     * all of those commands.
     */
    public static ParameterSet getParameterSet(final PathUtils.PlatformType targetPlatform,
                                               final Set<Class<? extends Command>> commands)
                                               throws NoCommonProtocolSetException {
        
        final ParametersAndProtocols xPAP = selectParametersAndProtocols(targetPlatform, commands);
        
        return xPAP.getParameterSet();
    }
    
    /**
     * Run a command on a remote host.
     * @param command The command to run.
     * @param remoteHost the name of the remote host to run the command on.
     * @param parameters The set of parameters for the command, including
     * anything which would normally be specified on the command line. 
     * The remoteHost must be specified only here, in the ParameterMap, and not
     * also in the command line itself.
     * @param targetPlatform the platform for the target host.
     * @return Future encapsulating result of execution of the remote command.
     * The command may be in progress, fail, or successfully complete at the time this method returns.  
     * @throws DispatchException If the execution of the {@link Command} fails to start.
     * @throws NoMatchingProtocolOptionsException if no protocol of the selected
     * set can handle the command.
     * @throws NoCommonProtocolSetException if there is no available protocol which can support
     * this command.
     */
    public static Future execute(final Command command,
                                 final String remoteHost,
                                 final ParameterMap parameters,
                                 final PathUtils.PlatformType targetPlatform)
                                 throws DispatchException,
                                        NoMatchingProtocolOptionsException,
                                        NoCommonProtocolSetException {
        
        // Chooses by platform from the fixed sets above, not from ProtocolProvider registrations.
        // The caller's map is passed on as given.
        final Protocol protocol = selectProtocol(command.getClass(), targetPlatform);
        return protocol.execute(command, remoteHost, parameters);
    }
    
    static Protocol selectProtocol(final Class<? extends Command> commandClass,
                                   final PathUtils.PlatformType targetPlatform)
    throws NoCommonProtocolSetException,
           NoMatchingProtocolOptionsException {
        
        // A one-element set, so the same platform rule used by getParameterSet applies.
        final Set<Class<? extends Command>> commandClasses =
            new HashSet<Class<? extends Command>>(1);
        commandClasses.add(commandClass);
        
        final ParametersAndProtocols xPAP =
            selectParametersAndProtocols(targetPlatform, commandClasses);
        
        return xPAP.selectProtocol(commandClass);
    }
    
    private static final class ParametersAndProtocols {
        private final ParameterSet fParametersToGather;
        private final Map<Class<? extends Command>, Protocol> fProtocolsForCommands;
        
        ParametersAndProtocols(final ParameterSet parametersToGather,
                               final Map<Class<? extends Command>, Protocol> protocolsForCommands) {
            fParametersToGather = parametersToGather;
            fProtocolsForCommands = protocolsForCommands;
        }
        
        ParameterSet getParameterSet() {
            return fParametersToGather;
        }
        
        Protocol selectProtocol(final Class<? extends Command> commandClass)
        throws NoMatchingProtocolOptionsException {
            Protocol bestMatchProtocol = null;
            for (final Class<? extends Command> currentClass : fProtocolsForCommands.keySet()) {
                // Matches by assignability, so a subclass of a mapped command class is served by
                // that class's protocol.
                if (currentClass.isAssignableFrom(commandClass)) {
                    bestMatchProtocol = fProtocolsForCommands.get(currentClass);
                }
            }
            if (null == bestMatchProtocol) {
                throw new NoMatchingProtocolOptionsException(commandClass,
                                                             fProtocolsForCommands.keySet());
            }
            
            return bestMatchProtocol;
        }
        
        private boolean hasProtocolForAll(final Set<Class<? extends Command>> commands) {
            // An empty set of commands always passes.
            for (final Class<? extends Command> nextCommand : commands) {
                if (!hasProtocolFor(nextCommand)) {
                    return false;
                }
            }
            
            return true;
        }
        
        private boolean hasProtocolFor(final Class<? extends Command> commandClass) {
            for (final Class<? extends Command> currentClass : fProtocolsForCommands.keySet()) {
                if (currentClass.isAssignableFrom(commandClass)) {
                    return true;
                }
            }
            
            return false;
        }
    }
    
    /**
     * Like {@link #getParameterSet(PathUtils.PlatformType, Set)}, but returns the
     * ParameterSet of the recommended (i.e. first listed) protocol for the
     * supplied command. This is the set of parameters that can subsequently be used
     * in a call to {@link #executeUsingRecommendedProtocol(Command, String, ParameterMap)}.
     * @param command The command.
     * @return a ParameterSet into which the necessary parameters for one of the
     * protocols that can be used should be entered.
     * @throws NoMatchingProtocolException if there is no available protocol which can support
     * the command.
     */
    public static ParameterSet getParameterSetForRecommendedProtocol(final Class<? extends Command> command) 
            throws NoMatchingProtocolException {
        
        // Uses ProtocolProvider priority and ignores the platform, so it may differ from the set
        // getParameterSet returns.
        final Protocol protocol = getRecommendedProtocol(command);
        return protocol.getParameterSet();
    }
    
    /**
     * Exactly like {@link #execute}, but uses the recommended (i.e. first) protocol for
     * the supplied command.
     * @param command The command to run.
     * @param remoteHost the name of the remote host to run the command on.
     * @param parameters The set of parameters for the command, including
     * anything which would normally be specified on the command line. 
     * The remoteHost must be specified only here, in the ParameterMap, and not
     * also in the command line itself.
     * @return Future encapsulating result of execution of the remote command.
     * The command may be in progress, fail, or successfully complete at the time this method returns.
     * @throws DispatchException If the execution of the {@link Command} fails to start.
     * @throws NoMatchingProtocolException if there is no available protocol to execute the given command.
     */
    public static Future executeUsingRecommendedProtocol(final Command command,
                                                         final String remoteHost,
                                                         final ParameterMap parameters) 
                                                         throws DispatchException, 
                                                                NoMatchingProtocolException {
        
        final Protocol protocol = getRecommendedProtocol(command.getClass());
        // Unlike execute, the protocol receives the result of createCopy rather than the caller's
        // map.
        final ParameterMap params = parameters.createCopy();
        
        return protocol.execute(command, remoteHost, params);
    }
    
    /**
     * Gets the recommended Protocol for a given Command class.
     * @param commandCls {@link Class} implementing desired {@link Command}.
     * @return the recommended {@link Protocol}.
     * @throws NoMatchingProtocolException if no such Protocol exists.
     */
    public static Protocol getRecommendedProtocol(Class<? extends Command> commandCls) throws NoMatchingProtocolException {
        final ProtocolProvider pp = ProtocolProvider.getInstance();
        final List<Protocol> protocols = pp.getProtocolsForCommand(commandCls);
        Protocol result;
        try {
            // getProtocolsForCommand already throws when the list would be empty, so this catch
            // only backs that up.
            result = protocols.get(0);
        } catch (IndexOutOfBoundsException e) {
            throw new NoMatchingProtocolException(commandCls);
        }
        return result;
    }
}
