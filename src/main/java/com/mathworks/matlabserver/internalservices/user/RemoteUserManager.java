/*
 * RMI interface for fetching, updating and deleting users and groups and looking up any principal
 * by name; each call can throw RemoteException, as Remote methods must declare.
 */
package com.mathworks.matlabserver.internalservices.user;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to users and groups.
 */
public interface RemoteUserManager extends Remote {

    MWUser getUser(String name) throws RemoteException;

    void updateUser(MWUser user) throws RemoteException;

    void deleteUser(MWUser user) throws RemoteException;

    MWGroup getGroup(String name) throws RemoteException;

    void deleteGroup(MWGroup group) throws RemoteException;

    void updateGroup(MWGroup group) throws RemoteException;

    MWPrincipal getPrincipal(String name) throws RemoteException;
}
