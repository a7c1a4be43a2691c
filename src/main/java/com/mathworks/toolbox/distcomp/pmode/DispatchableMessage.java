/*
 * The session's dispatcher calls dispatch on its dispatch thread, passing the communication group
 * as the return group, the sender's instance and the session itself.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

/**
 * A message that carries out its own work where it arrives and returns its results through the
 * given group.
 */
public interface DispatchableMessage extends ObservableMessage {
    void dispatch(ReturnGroup returnGroup, Instance sourceProcessInstance, SessionService session);
}
