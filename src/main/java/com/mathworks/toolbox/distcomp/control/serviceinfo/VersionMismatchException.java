/*
 * Describes a version mismatch with a remote host: the constructor builds one message ID from the
 * local version, remote host name and remote version, both message getters return that same ID,
 * and the remote version is kept apart for callers.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

public class VersionMismatchException extends ServiceInfoException {

    private final BaseMsgID fBaseMsgID;
    private final String fRemoteVersion;
    
    public VersionMismatchException(String localVersion, String remoteHostName,
            String remoteVersion) {
        super();
        fRemoteVersion = remoteVersion;
        fBaseMsgID = new mjs.VersionMismatch(localVersion, remoteHostName, remoteVersion);
    }

    public String getRemoteVersion() {
        return fRemoteVersion;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

}
