package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * A client's proxy to the work units of a job manager.
 */
public interface ProxiedClientWorkUnitAccess {

    /**
     * Reruns or cancels the work units, each with its message.
     */
    void rerunOrCancel(Uuid[] workIds, String[] messages) throws RemoteException, MJSException;
}
