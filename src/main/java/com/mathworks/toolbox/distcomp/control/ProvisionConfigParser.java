package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * A class for parsing a configuration file into the corresponding remote command.
 */
public class ProvisionConfigParser {

    /**
     * Entry names looked up in the configuration file. They must match the file's keys exactly.
     */
    private static final String GDS_END_POINT = "GDSEndPoint";
    private static final String GDS_LOGIN_TOKEN = "GDSLoginToken";
    private static final String GDS_QUEUE_ID = "GDSQueueID";
    private static final String JOBMANAGER_NAME = "jobmanagerName";

    private ProvisionConfigParser() { }

    /**
     * Creates the appropriate ProvisionCommand.
     *
     * @param configObjects The parsed configuration file.
     * @return A ProvisionCommand built from the entries in the configuration file.
     * @throws ConfigurationException If any of the parameters were in the wrong format or missing.
     */
    public static MDCSCommand createProvisionCommand(final ConfigFileWrapper configObjects) throws ConfigurationException {

       // Values are passed on unchanged. ProvisionCommand.run later replaces an empty job manager
       // name with the system default.
       final String gdsEndPoint = configObjects.getStringEntry(GDS_END_POINT);
       final String gdsLoginToken = configObjects.getStringEntry(GDS_LOGIN_TOKEN);
       final String gdsQueueID = configObjects.getStringEntry(GDS_QUEUE_ID);
       final String jobmanagerName = configObjects.getStringEntry(JOBMANAGER_NAME);
       
       ProvisionCommand command = new ProvisionCommand(gdsEndPoint, gdsLoginToken, gdsQueueID, jobmanagerName);
       // A null host name is stored as empty, which selects the local-host description.
       command.setRemoteHostname(CommandConfigParser.getRemoteHostname(configObjects));

       return command;
    }
}
