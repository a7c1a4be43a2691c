/*
 * Value type that names a session by a per-process number and the owning process id. Equality,
 * hashing and the string form all use both fields, so the same number in two processes names two
 * sessions.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.io.Serializable;

/**
 * Identifies an MVM session on the worker pool manager: a number unique within the owning client
 * process, and that process's PID, which the manager watches.
 */
public final class RemoteMvmSessionId implements Serializable {

    private final long fId;
    private final int fOwnerPid;

    public RemoteMvmSessionId(long id, int ownerPid) {
        fId = id;
        fOwnerPid = ownerPid;
    }

    public int getOwnerPid() {
        return fOwnerPid;
    }

    /**
     * For example "4711_3" for session 3 of process 4711; it names the session's folder.
     */
    public String getAsString() {
        return fOwnerPid + "_" + fId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RemoteMvmSessionId)) {
            return false;
        }
        final RemoteMvmSessionId that = (RemoteMvmSessionId) other;
        return fId == that.fId && fOwnerPid == that.fOwnerPid;
    }

    @Override
    public int hashCode() {
        // This combines the same fields that equals compares. For example, id 3 and pid 4711 give
        // 31 * 3 + 4711 = 4804.
        return 31 * Long.hashCode(fId) + fOwnerPid;
    }

    @Override
    public String toString() {
        return "RemoteMvmSessionId(" + getAsString() + ")";
    }

    private static final long serialVersionUID = 1L;
}
