/*
 * A callback interface with one notification, for when all labs are idle at once.
 */
package com.mathworks.toolbox.distcomp.pmode;

/**
 * Told when every lab has finished the current command.
 */
interface LabsStateListener {
    void labsAreIdle();
}
