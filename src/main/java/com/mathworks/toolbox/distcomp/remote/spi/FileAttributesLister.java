package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Protocol facet for listing a file's attributes on a remote host. It is one of the four facets
 * that FileSystemManipulator gathers into a single type.
 */
public interface FileAttributesLister extends Protocol {

    /**
     * Execute the command on the host using the connection properties.
     * 
     * @param command the command containing the file name to list.
     * @param hostname the hostname on which to execute.
     * @param parameters the connection properties required to execute the command on the host.
     * @return a handle to the result of executing the command on the host.
     * @throws DispatchException if the command cannot be dispatched.
     */
    public ListFileAttributesFuture list(ListFileAttributesCommand command,String hostname,ParameterMap parameters) throws DispatchException;
    
}
