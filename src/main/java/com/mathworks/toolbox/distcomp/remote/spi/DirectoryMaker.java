package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryFuture;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Protocol facet for creating a directory on a remote host. It is one of the four facets that
 * FileSystemManipulator gathers into a single type.
 */
public interface DirectoryMaker extends Protocol {
    
    /**
     * Execute the command on the host using the connection properties.
     * 
     * @param command the command containing the directory to make.
     * @param hostname the hostname on which to execute.
     * @param parameters the connection properties required to execute the command on the host.
     * @return a handle to the result of executing the command on the host.
     * @throws DispatchException if the command cannot be dispatched.
     */
    public MakeDirectoryFuture makeDirectory(MakeDirectoryCommand command,String hostname,ParameterMap parameters) throws DispatchException;
    
}
