/*
 * Builds a ControlWorker from a parsed configuration, adding the job manager name and, for a
 * start, the lookup hosts to the runner, config file and service name held by the superclass.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Configuration parser for worker control operations.
 */
public class ControlWorkerConfigParser extends ControlStartStopConfigParser
{
    private static final String JOBMANAGER_NAME = "jobmanagerName";
    
    protected ControlWorkerConfigParser(final ConfigFileWrapper wrapper) throws ConfigurationException, ControlMessageException
    {
        super(wrapper);
    }

    @Override
    protected ControlStartStopProcess createControlProcess() throws ConfigurationException
    {
        final String jobmanagerName = fConfig.getStringEntry(JOBMANAGER_NAME);
        final ControlWorker controlWorker = new ControlWorker(fRunner, fIsStarting, fServiceConfigFile, fServiceName, jobmanagerName);
        if (fIsStarting)
        {
            // Read only for a start; a null or empty entry leaves the worker's not-specified
            // marker in place.
            controlWorker.setLookupHosts(fConfig.getStringEntry("lookupHosts"));
        }
        return controlWorker;
    }
}
