package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/** For when we have a problem with our persistence directories. */
@SuppressWarnings("serial")
public class PersistenceDirServiceStarterException extends ServiceStarterException {

    /**
     * @param messageId the ID of the error message.
     */
    public PersistenceDirServiceStarterException(BaseMsgID messageId) {
        super(messageId);
    }

    /**
     * @param messageId the ID of the error message.
     * @param cause a {@code Throwable} that might be approriate to wrap in this {@code ServiceStarterException}.
     */
    public PersistenceDirServiceStarterException(BaseMsgID messageId, Throwable cause) {
        super(messageId, cause);
    }

    /**
     * Builds a {@code ServiceStarterException} with a generic message. We should probably avoid using this when
     * we can provide more specific error information.
     *
     * @param cause a {@code Throwable} that might be approriate to wrap in this {@code ServiceStarterException}.
     */
    public PersistenceDirServiceStarterException(Throwable cause) {
        // Uses the generic persistence-directory message. Callers with a more specific message ID
        // should use the two-argument constructor.
        this(new mjs.PersistenceDirProblem(), cause);
    }
}
