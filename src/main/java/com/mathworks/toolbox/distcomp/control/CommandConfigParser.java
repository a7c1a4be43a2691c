package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jini.config.ConfigurationException;

/**
 * {@code CommandConfigParser} contains the keys and methods for parsing a
 * {@code Configuration} to retrieve a MDCSCommand and associated parameters.
 */
public class CommandConfigParser {
    
    public static final String REMOTE_COMMAND_TYPE = "remoteCommandType";
    public static final String REMOTE_HOSTNAME = "remoteHostname";
    public static final String REMOTE_COMMAND_PORT = "remoteCommandPort";
    public static final String VERBOSITY = "verbosity";
    public static final String NUM_COMMANDS = "numCommands";
    public static final String SERVICE_NAME = "serviceName";

    /**
     * Hidden constructor.
     */
    private CommandConfigParser() {
    }

    /**
     * Parse the given configuration to retrieve the right kind of
     * {@link MDCSCommand} to be executed. The instance of the command returned
     * may run against a remote host.
     * 
     * @param config Configuration to parse.
     * @return New instance of {@code MDCSCommand}.
     * @throws ConfigurationException if the configuration is not valid
     */
    public static MDCSCommand createMDCSCommand(final ConfigFileWrapper config)
        throws ConfigurationException, ControlMessageException {
        
        // remoteCommandType must be present and non-empty before CommandType.fromString maps it.
        final CommandType commandType = CommandType.fromString(config.getNonEmptyStringEntry(REMOTE_COMMAND_TYPE));
        
        // Any value of 1 or less, including 0 or a negative number, takes the single-command path
        // below.
        final int numCommands = config.getIntEntry(NUM_COMMANDS);
        
        // The assert is only checked when assertions are enabled. Otherwise any command type with
        // numCommands above 1 is repeated.
        if (numCommands > 1) {
            //
            // Right now, the only scenario where this is engaged is when we
            // want to start or stop multiple JobManagers (and workers) serially.
            //
            assert (commandType.isStartStop()) : "Multiple commands only supported for Starting and Stopping processes";
            // Each copy has numCommands forced to 1, so the call back into createMDCSCommand takes
            // the single path and recursion stops after one level.
            return createMultipleMDCSCommands(numCommands, config);
        } else {
            //
            // In this case, we simply create the desired command and return it
            // to the caller.
            //
            return commandType.createMDCSCommand(config);
        }
    }
    
    /*
     * Create an array of {@code MDCSCommand}s and return it as a
     * {@code MDCSCommandArray}. This is used when we want to execute a command,
     * like starting a JobManager, several times serially. In this case,
     * we construct one instance of MDCSCommand per service.
     * 
     * This is accomplished by reparsing the configuration 
     * {@code N} times, first setting {@code serviceName} to {@code JobManager_0}, 
     * then setting {@code serviceName} to {@code JobManager_1}, {@code JobManager_2}, etc.
     */
    private static MDCSCommand createMultipleMDCSCommands(final int numCommands, final ConfigFileWrapper config)
            throws ConfigurationException, ControlMessageException {
        // There is one slot per service, filled in order, so cmds[i] is built for serviceNameBase
        // + "_" + i.
        final MDCSCommand [] cmds = new MDCSCommand[numCommands];
        //
        // Here we reparse the configuration to create many instances of MDCSCommand.
        //
        final String serviceNameBase = config.getStringEntry(SERVICE_NAME);
        // This is copied into a LinkedList because Arrays.asList is fixed-size and entries are
        // removed below.
        final List<String> configArray = new LinkedList<String>(Arrays.asList(config.getConfigurationStringArray()));
        //
        // The following RemoteConfigurationFileOverride objects are used to allow us to set
        // the serviceName property (e.g. JobManager_0) for each MDCSCommand we're creating,
        // and to force the numCommands property to be 1.
        //
        final RemoteConfigurationFileOverride serviceNameOverride = 
            new RemoteConfigurationFileOverride(SystemPropertyNames.SERVICE_NAME,
                                                serviceNameBase);
        // This is typed Integer because numCommands is read back with getIntEntry.
        final RemoteConfigurationFileOverride numCommandsOverride =
                new RemoteConfigurationFileOverride(SystemPropertyNames.NUM_COMMANDS,
                                                    "1",
                                                    RemoteConfigurationFileOverride.ConfigType.Integer);
        
        //
        // These are two lines in the configuration which we need to override. 
        //
        for (Iterator<String> iterator = configArray.listIterator(); iterator.hasNext();) {
            String current = iterator.next();
            // Only entries that begin with the config name immediately followed by "=" are
            // dropped. Every such occurrence is removed, not just the first.
            if (current.startsWith(SystemPropertyNames.SERVICE_NAME.getConfigName() + "=") ||
                current.startsWith(SystemPropertyNames.NUM_COMMANDS.getConfigName() + "=")) {
                // Remove from the array.
                iterator.remove();
            }
        }
        //
        // Set the number of commands to 1. This should always be called after
        // the code above (since we remove all potential occurrences of "numCommands=",
        // from the configuration).
        //
        configArray.add(numCommandsOverride.getConfigEntryOverride());
        //
        // Now, create the list of MDCSCommands with the serviceName property set correctly.
        // Right now, this is a hack! We allocate a list of strings, add the base 
        // configuration entries, and override the serviceName property!
        //
        for (int ii = 0; ii < numCommands; ++ii) {
            // For example, base "JobManager" with 3 commands gives JobManager_0, JobManager_1 and
            // JobManager_2. The single override object is reused, so its value must be set before
            // getConfigEntryOverride in each pass.
            serviceNameOverride.setValue(serviceNameBase + "_" + ii);
            //
            // Set the correct serviceName, i.e. JobManager_0
            //
            final List<String> cmdConfigArray = new LinkedList<String>(configArray);
            // Each pass appends to a fresh copy of the shared list, so service name entries do not
            // pile up across iterations.
            cmdConfigArray.add(serviceNameOverride.getConfigEntryOverride());
            final String [] configEntries = cmdConfigArray.toArray(new String[configArray.size()]);
            //
            // Finally construct the MDCSCommand instance.
            //
            cmds[ii] = createMDCSCommand(new ConfigFileWrapper(configEntries));
        }
        // The array is wrapped so the caller still receives a single MDCSCommand.
        return new MDCSCommandArray(cmds);
    }
    
    /**
     * @param config Configuration to parse.
     * @return The hostname of the remote MDCS server to run the command against.
     * @throws ConfigurationException if the hostname could not be successfully
     *         retrieved from the configuration.
     */
    public static String getRemoteHostname(final ConfigFileWrapper config)
        throws ConfigurationException {
        // A missing or empty remoteHostname entry makes this fail instead of falling back to the
        // local host.
        return config.getNonEmptyStringEntry(REMOTE_HOSTNAME);
    }

    /**
     * @param config Configuration to parse.
     * @return The TCP port of the remote MDCS to service commands.
     * @throws ConfigurationException if the port could not be successfully
     *         retrieved from the configuration.
     */
    public static int getRemotePort(final ConfigFileWrapper config) throws ConfigurationException {
        return config.getIntEntry(REMOTE_COMMAND_PORT);
    }

    /**
     * @param config Configuration to parse.
     * @return {@code true} if verbose error handling was specified in the configuration,
     *         otherwise {@code false}.
     * @throws ConfigurationException if the verbosity could not successfully
     *         be determined.
     */
    public static boolean isVerbose(final ConfigFileWrapper config) throws ConfigurationException {
        // Verbosity defaults to false when the entry is absent.
        return config.getBooleanEntry(VERBOSITY, false);
    }
}
