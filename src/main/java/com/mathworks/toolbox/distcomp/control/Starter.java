/*
 * Builds the service's checkpoint information from the configuration options. It returns false
 * with no change when the service is already running. Otherwise it cleans the checkpoint folder if
 * asked, then starts the service with the same options.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Starts the service that a service configuration describes, on the host of the cluster daemon
 * that runs the command: the service's checkpoint folder keeps the configuration and that the
 * service runs. With cleanCheckpointInfo, what the checkpoint folder held from before is removed
 * first.
 */
public final class Starter implements ConfigRunner {

    private static final long serialVersionUID = 1L;

    private static final String CLEAN = "cleanCheckpointInfo";

    /**
     * @return false when the service was running already
     */
    @Override
    public boolean run(final WarningAndNoteInfo warningAndNoteInfo, final String[] configFileOptions) throws Exception {
        final ConfigFileWrapper config = new ConfigFileWrapper(configFileOptions);
        final CheckpointDirInfo service = CheckpointDirInfo.forService(config);
        // This check comes before cleaning, so the checkpoint folder of a running service is never
        // removed here.
        if (service.isRunning()) {
            return false;
        }
        // Off unless the configuration sets it to true.
        if (config.getBooleanEntry(CLEAN, false)) {
            service.clean();
        }
        // The original options, not the parsed configuration, go to the start, so the started
        // service sees the same file and overrides.
        service.start(configFileOptions);
        return true;
    }

    @Override
    public String toString() {
        return "Starter";
    }
}
