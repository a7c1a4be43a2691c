package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/** Base class for MCommandType objects that are specific to MATLAB clients. */
public abstract class SpmdCommand extends MCommand {
    /**
     * Subclass instances are serialized, so keep this fixed unless this class's serialized form
     * changes.
     */
    private static final long serialVersionUID = -2527162272918840431L;
}
