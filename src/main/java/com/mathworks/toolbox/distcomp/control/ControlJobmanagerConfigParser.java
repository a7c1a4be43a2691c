/*
 * Builds the control process that starts or stops a job manager, from the fields the start/stop
 * parser reads out of the command configuration.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Configuration parser for job manager control operations. The job manager is looked up after its
 * start at the lookup port of the remote host, the base port below its remote command port.
 */
public class ControlJobmanagerConfigParser extends ControlStartStopConfigParser {

    protected ControlJobmanagerConfigParser(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
        super(config);
    }

    @Override
    protected ControlStartStopProcess createControlProcess() throws ConfigurationException {
        // The lookup port is not read from the configuration; PortConfig derives it from the
        // configured remote command port.
        final int lookupPort = PortConfig.getBasePortFromRemoteCommandPort(CommandConfigParser.getRemotePort(fConfig));
        final ControlJobmanager controlJobmanager = new ControlJobmanager(fRunner, fIsStarting, fServiceConfigFile, fServiceName,
            new Host(CommandConfigParser.getRemoteHostname(fConfig)), lookupPort);
        // The lookup hosts entry is read only for a start; a stop never reads it.
        if (fIsStarting) {
            controlJobmanager.setLookupHosts(fConfig.getStringEntry(LOOKUP_HOSTS));
        }
        return controlJobmanager;
    }
}
