package com.mathworks.matlabserver.common.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface for mounting a client's user contents.
 */

public interface FSAManager extends Remote {

	/**
	 * Every call crosses RMI and may fail with RemoteException.
	 */
	public void mountUserContents(String clientID, String fileRootPath) throws RemoteException ;
}
