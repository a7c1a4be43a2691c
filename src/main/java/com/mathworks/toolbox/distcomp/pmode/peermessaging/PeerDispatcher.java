/*
 * Base for session dispatchers that need to reply: the session calls initReturnGroup, and
 * subclasses read the group back while dispatching.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

/**
 * A dispatcher for one kind of message in a {@link PeerSession}. The session gives it the group
 * to answer through before the first message arrives.
 */
public abstract class PeerDispatcher<T extends Message> implements Dispatcher<T> {
    /**
     * volatile because it is written by the session and read by whichever thread dispatches; it
     * stays null until initReturnGroup runs.
     */
    private volatile ReturnGroup fReturnGroup;

    public void initReturnGroup(final ReturnGroup returnGroup) {
        fReturnGroup = returnGroup;
    }

    protected ReturnGroup getReturnGroup() {
        return fReturnGroup;
    }
}
