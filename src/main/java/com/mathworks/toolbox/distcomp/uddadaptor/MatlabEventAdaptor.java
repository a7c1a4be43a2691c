package com.mathworks.toolbox.distcomp.uddadaptor;

import net.jini.core.event.RemoteEvent;

/**
 * Interface that adaptors to MathWorks java infrastructure implement in order
 * to directly fire MathWorks java events on behalf of UDD wrappers.
 *
 */
public interface MatlabEventAdaptor {
    /**
     * Underlying RemoteEvent to determine which MathWorks java event to fire
     * on behalf of the UDD obj.
     * @param event Jini RemoteEvent used to fire MathWorks callback.
     */
    public void fireMatlabEvent(RemoteEvent event);
}
