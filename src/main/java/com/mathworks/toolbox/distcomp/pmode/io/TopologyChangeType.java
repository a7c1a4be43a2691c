package com.mathworks.toolbox.distcomp.pmode.io;

/**
 *
 * Identifies the type of message that the routing table can be notified of. This is used in {@link TopologyMessage}.
 */
enum TopologyChangeType {
    /** Communication from the source to the targets has been established. */
    ESTABLISHED_COMMUNICATION,

    /** Communication with the targets has been lost. */
    LOST_COMMUNICATION
}
