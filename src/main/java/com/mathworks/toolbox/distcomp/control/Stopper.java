package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Stops the service that a service configuration describes, on the host of the cluster daemon
 * that runs the command. Its checkpoint folder stays, so that it can be started again where it
 * was, unless cleanCheckpointInfo removes it.
 */
public final class Stopper implements ConfigRunner {

    private static final long serialVersionUID = 1L;

    private static final String CLEAN = "cleanCheckpointInfo";

    /**
     * @return false when the service was not running
     */
    @Override
    public boolean run(final WarningAndNoteInfo warningAndNoteInfo, final String[] configFileOptions) throws Exception {
        final ConfigFileWrapper config = new ConfigFileWrapper(configFileOptions);
        final CheckpointDirInfo service = CheckpointDirInfo.forService(config);
        final boolean wasRunning = service.isRunning();
        service.stop();
        if (config.getBooleanEntry(CLEAN, false)) {
            service.clean();
        }
        return wasRunning;
    }

    @Override
    public String toString() {
        return "Stopper";
    }
}
