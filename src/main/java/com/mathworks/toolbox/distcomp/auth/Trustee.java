package com.mathworks.toolbox.distcomp.auth;

import java.rmi.RemoteException;

/**
 * Class to represent each remote trustee
 */
public interface Trustee extends RemoteTrustModule {

    /**
     * @return salt created by the trustee
     */
    byte[] createSalt() throws RemoteException;

    /**
     * @return name of the trustee - useful for linking the exception with the relevant trustee
     */
    String getName() throws RemoteException;

}
