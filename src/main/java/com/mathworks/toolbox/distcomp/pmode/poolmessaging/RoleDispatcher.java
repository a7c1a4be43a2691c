package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * The source is the sender's role, not its connection Instance.
 */
public interface RoleDispatcher<T extends Message> {
    
    /**
     * For this instance, which corresponds to the role of source, process this 
     * message.
     * @param action The action to take as per the M-side.
     * @param source Who the action came from.
     */
    public void dispatch(T action, ProcessInstance source);
}
