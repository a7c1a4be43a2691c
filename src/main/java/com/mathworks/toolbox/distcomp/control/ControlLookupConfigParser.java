package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Class to parse remote command configuration file options for the start / stop commands for the
 * lookup service when the control protocol is used.
 * 
 */
public class ControlLookupConfigParser extends ControlStartStopConfigParser {

    /**
     * The base constructor fails here for a missing or unknown action, before any process is
     * created.
     */
    protected ControlLookupConfigParser(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
        super(config);
    }

    @Override
    protected ControlStartStopProcess createControlProcess() throws ConfigurationException {
        // Built from the action, service config file and name read by the base constructor; no
        // lookup-specific entries are parsed.
        return new ControlLookup(fRunner, fIsStarting, fServiceConfigFile, fServiceName);
    }
}
