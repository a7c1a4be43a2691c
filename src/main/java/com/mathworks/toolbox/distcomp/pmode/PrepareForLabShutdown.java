package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.AbstractShutdownMessage;

/**
 * Message telling a lab to prepare for shutdown.
 */
public class PrepareForLabShutdown extends AbstractShutdownMessage {
    /**
     * Carries no state; the class alone identifies the message.
     */
    private static final long serialVersionUID = 8228430491444928049L;
}
