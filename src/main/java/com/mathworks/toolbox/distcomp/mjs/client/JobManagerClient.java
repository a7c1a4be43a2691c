/*
 * Declares the client operations that change a job manager: creating its administrator user and
 * setting the log level of its cluster services.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * A client of a job manager that may change it.
 */
public interface JobManagerClient {

    /**
     * Makes the job manager's administrator, with a password that the client is asked for and
     * that the signer signs as the job manager's start asks.
     */
    void addAdminUser(SignatureModule.Signer signer) throws AuthorisationFailedException, RemoteException, MJSException;

    /**
     * Unlike the administrator call, this needs no signer.
     */
    void setClusterLogLevel(int logLevel) throws RemoteException, MJSException;
}
