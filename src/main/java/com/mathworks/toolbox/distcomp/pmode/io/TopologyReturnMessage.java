/*
 * Replies to a TopologyMessage by keeping only that command's sequence number, read once at
 * construction and returned unchanged by getOriginalSequenceNumber.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

class TopologyReturnMessage implements ReturnMessage {

    private static final long serialVersionUID = 9222835118370677241L;

    private final long fOriginalSequence;

    TopologyReturnMessage(TopologyMessage command) {
        this.fOriginalSequence = command.getSequenceNumber();
    }

    @Override
    public long getOriginalSequenceNumber() {
        return this.fOriginalSequence;
    }
}
