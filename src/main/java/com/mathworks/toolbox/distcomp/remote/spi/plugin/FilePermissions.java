package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.File;

/**
 * Sets user and world permissions on a file.
 */
class FilePermissions {
    private final boolean fUserExecute;
    private final boolean fUserRead;
    private final boolean fUserWrite;
    private final boolean fWorldExecute;
    private final boolean fWorldRead;
    private final boolean fWorldWrite;

    /**
     * Constructs an object to handle the given permissions.
     *
     * @param userExecute is user executable permitted
     * @param userReade is user readable permitted
     * @param userWrite is user writable permitted
     * @param worldExecute is world executable permitted
     * @param worldRead is world readable permitted
     * @param worldWrite is world writable permitted
     */
    FilePermissions(final boolean userExecute, final boolean userReade, final boolean userWrite,
        final boolean worldExecute, final boolean worldRead, final boolean worldWrite) {
        fUserExecute = userExecute;
        fUserRead = userReade;
        fUserWrite = userWrite;
        fWorldExecute = worldExecute;
        fWorldRead = worldRead;
        fWorldWrite = worldWrite;
    }

    /**
     * Set the permissions on a file.
     *
     * @param file the file to perform the action on
     * @param logIDString a String to log
     */
    void setPermisions(final File file, final String logIDString) {
        // The world settings go first because ownerOnly=false also changes the owner bits. The
        // user settings that follow then fix the owner bits to the requested values.
        if (!file.setExecutable(fWorldExecute, false)) {
            // Each failure is only logged as a warning. Later permission changes still run, and
            // the caller is never told.
            Logger.LOGGER.warning(logIDString + ": attempt to change " + file + " world execute permission failed");
        }

        if (!file.setWritable(fWorldWrite, false)) {
            Logger.LOGGER.warning(logIDString + ": attempt to change " + file + " world write permission failed");
        }

        if (!file.setReadable(fWorldRead, false)) {
            Logger.LOGGER.warning(logIDString + ": attempt to change " + file + " world read permission failed");
        }

        // Single-argument overloads affect the owner only and override what the world step set for
        // the owner.
        if (!file.setExecutable(fUserExecute)) {
            Logger.LOGGER.warning(logIDString + ": attempt to change " + file + " user execute permission failed");
        }

        if (!file.setWritable(fUserWrite)) {
            Logger.LOGGER.warning(logIDString + ": attempt to change " + file + " user write permission failed");
        }

        if (!file.setReadable(fUserRead)) {
            Logger.LOGGER.warning(logIDString + ": attempt to change " + file + " user read permission failed");
        }
    }
}
