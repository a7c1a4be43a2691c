package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.RemoveFileFuture;

/**
 * Protocol facet for removing a file on a remote host. It is one of the four facets that
 * FileSystemManipulator gathers into a single type.
 */
public interface FileRemover extends Protocol {

    /**
     * Execute the command on the host using the connection properties.
     * 
     * @param command the command containing the file to remove.
     * @param hostname the hostname on which to execute.
     * @param parameters the connection properties required to execute the command on the host.
     * @return a handle to the result of executing the command on the host.
     * @throws DispatchException if the command cannot be dispatched.
     */
    public RemoveFileFuture remove(RemoveFileCommand command,String hostname,ParameterMap parameters) throws DispatchException;
    
}
