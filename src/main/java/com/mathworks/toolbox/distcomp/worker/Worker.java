/*
 * A remote interface, so every read may fail with RemoteException and callers must handle that on
 * each call.
 */
package com.mathworks.toolbox.distcomp.worker;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A worker service of the cluster, as the job manager sees it: a remote object with a name on
 * a host.
 */
public interface Worker extends Remote {

    String getName() throws RemoteException;

    String getHostName() throws RemoteException;
}
