package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Protocol for copying files to and from a remote host.
 */
public interface FileCopier extends Protocol {

    /**
     * Start the copy on the host using the connection properties.
     *
     * @param command the command naming the local and the remote file.
     * @param hostname the remote host.
     * @param parameters the connection properties required to copy to or from the host.
     * @return a handle to the result of the copy.
     * @throws DispatchException if the copy cannot be started.
     */
    public CopyFuture copyFile(CopyCommand command, String hostname, ParameterMap parameters) throws DispatchException;
}
