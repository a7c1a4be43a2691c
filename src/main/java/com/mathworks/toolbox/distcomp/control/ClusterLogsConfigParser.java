package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * {@code ClusterLogsConfigParser} contains the keys and methods for
 * parsing a {@code Configuration} to create a {@code ClusterLogsCommand}.
 * The level is absolute, that is not a delta.
 */
public class ClusterLogsConfigParser {
    private static final String LOG_LEVEL = "logLevel";
    private static final String JOBMANAGER_NAME = "jobmanagerName";
    private static final String ACTION = "remoteAction";

    /**
     * Hidden constructor.
     */
    private ClusterLogsConfigParser() {
    }

    /**
     * Parse the given configuration to retrieve the absolute log level, the
     * action to take, and the jobmanager Name.
     *
     * @param config Configuration to parse.
     * @return New instance of {@code ClusterLogsCommand}.
     * @throws ConfigurationException if the configuration is not valid
     */
    public static ClusterLogsCommand createClusterLogsCommand(final ConfigFileWrapper config) throws ConfigurationException {
        // A non-numeric logLevel makes Integer.parseInt throw NumberFormatException, which is not
        // a ConfigurationException. The level is used as given, with no range check.
        final int logLevel = Integer.parseInt(config.getStringEntry(LOG_LEVEL));
        final String action = config.getStringEntry(ACTION);
        // An empty name is accepted here; run replaces it with the default job manager name.
        final String jobManagerName = config.getStringEntry(JOBMANAGER_NAME);
        final ClusterLogsCommand result = new ClusterLogsCommand(action, logLevel, jobManagerName);
        // remoteHostname is read with getNonEmptyStringEntry, unlike the entries above.
        result.setRemoteHostname(CommandConfigParser.getRemoteHostname(config));
        return result;
    }
}
