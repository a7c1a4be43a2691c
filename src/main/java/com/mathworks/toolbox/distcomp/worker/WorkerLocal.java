package com.mathworks.toolbox.distcomp.worker;

import java.rmi.RemoteException;

/**
 * A client's local proxy to a worker service, through which the level of the worker's log is
 * read and changed.
 */
public interface WorkerLocal {

    /** The level of the worker's log. */
    int getLogLevel() throws RemoteException;

    /** Changes the level of the worker's log. */
    void setLogLevel(int logLevel) throws RemoteException;
}
