package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/**
 * Provides the functionality that all dispatchable command implementations
 * must have.
 */
public abstract class MDispatchableCommand
    extends MCommand
    implements DispatchableMessage {

    /**
     * Fixed UID so both ends of the message link agree on the serialized form.
     */
    private static final long serialVersionUID = 4294162628758798089L;

    protected MDispatchableCommand() {
        super();
    }
}
