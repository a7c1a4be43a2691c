/*
 * Value type that names a future by a number together with its owning session id, so the same
 * number in different sessions stays distinct. It is Serializable so it can travel inside request
 * messages.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.io.Serializable;

/**
 * Identifies a future on the worker pool manager: a number and the MVM session it belongs to.
 */
public final class RemoteFutureId implements Serializable {

    private final long fId;
    private final RemoteMvmSessionId fOwnerMvmId;

    public RemoteFutureId(long id, RemoteMvmSessionId ownerMvmId) {
        fId = id;
        fOwnerMvmId = ownerMvmId;
    }

    public RemoteMvmSessionId getOwnerMvmId() {
        return fOwnerMvmId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RemoteFutureId)) {
            return false;
        }
        final RemoteFutureId that = (RemoteFutureId) other;
        // Two ids are equal only when both the number and the owning session match; hashCode
        // combines the same two fields.
        return fId == that.fId && fOwnerMvmId.equals(that.fOwnerMvmId);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(fId) + fOwnerMvmId.hashCode();
    }

    @Override
    public String toString() {
        // For example, future 5 of session 3 of process 4711 prints as RemoteFutureId(5 of
        // 4711_3).
        return "RemoteFutureId(" + fId + " of " + fOwnerMvmId.getAsString() + ")";
    }

    private static final long serialVersionUID = 1L;
}
