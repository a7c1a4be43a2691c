/*
 * Turns a parsed configuration file into the command it describes, or throws
 * ControlMessageException or ConfigurationException.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Basic interface to an MDCSCommand factory.
 */
public interface MDCSCommandFactory
{
    MDCSCommand createMDCSCommand(ConfigFileWrapper config) throws ControlMessageException, ConfigurationException;
}
