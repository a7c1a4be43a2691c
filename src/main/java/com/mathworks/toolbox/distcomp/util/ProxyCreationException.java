package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

/**
 * ServiceStarterException whose message comes entirely from the given message ID.
 */
@SuppressWarnings("serial")
public class ProxyCreationException extends ServiceStarterException {
    public ProxyCreationException(BaseMsgID messageId) {
        super(messageId);
    }

    /**
     * @param messageId the ID of the error message.
     * @param cause a {@code Throwable} that might be approriate to wrap in this {@code ServiceStarterException}.
     */
    public ProxyCreationException(BaseMsgID messageId, Throwable cause) {
        super(messageId, cause);
    }
}
