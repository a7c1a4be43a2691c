package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * Message type sent from labs to the Client in confirmation of a
 * {@link ShutdownRequest}.
 *
 *
 */
class ShutdownACKFromLab implements ReturnMessage {
    /**
     * Instances cross process boundaries. Changing this breaks deserialization between mismatched
     * builds.
     */
    private static final long serialVersionUID = 6406441159876734693L;
    
    /**
     * Echoes the ShutdownRequest's sequence number so the client can match the acknowledgement to
     * its request.
     */
    private final long fSequenceNumber;

    ShutdownACKFromLab(long sequenceNumber) {
        fSequenceNumber = sequenceNumber;
    }

    @Override
    public long getOriginalSequenceNumber() {
        return fSequenceNumber;
    }
}
