package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.Serializable;

/**
 * Runs a service configuration on the host that runs a start or stop command: the configuration
 * file followed by the entries that override its values. It travels inside the command, so it is
 * serializable.
 */
public interface ConfigRunner extends Serializable {

    /**
     * @param warningAndNoteInfo gathers the warnings and notes of the run
     * @param configFileOptions the configuration file, then its override entries
     * @return false when nothing needed doing (the service was already started or stopped)
     * @throws Exception when the service cannot be started or stopped
     */
    boolean run(WarningAndNoteInfo warningAndNoteInfo, String[] configFileOptions) throws Exception;
}
