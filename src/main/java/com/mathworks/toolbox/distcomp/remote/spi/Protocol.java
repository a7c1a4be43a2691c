package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;

/**
 * Represents a remote service under the control of the parallel computing toolbox.
 * 
 * A protocol is defined by the following elements:
 * <ul>
 *   <li>A name used to identify the underlying service.</li>
 *   <li>A protocol type.</li>
 *   <li>A parameter set required to use this protocol.</li>
 *   <li>The command class which identifies service commands supported by the protocol.</li>
 * </ul>
 * 
 * Commands are executed on a host using a set of connection parameters.
 * 
 */
public interface Protocol {

    /**
     * The local name of this protocol.
     * 
     * @return the local channel name.
     */
    public String getProtocolName();
    
    /**
     * The type of communication protocol.
     * 
     * @return the type of communication protocol.
     */
    public String getProtocolType();
    
    /**
     * The set of parameters used to configure this protocol.
     * 
     * @return ParameterSet the parameters required by this protocol.
     */
    public ParameterSet getParameterSet();
    
    /**
     * Return the class which defines the supported command set for the protocol.
     * 
     * @return the command set.
     */
    public Class<? extends Command> getCommandClass();

    /**
     * Execute the command on the host using the connection properties.
     * 
     * @param command the command to execute.
     * @param hostname identifies the resource on which to execute.
     * @param parameters the connection properties required to execute the command on the host.
     * @return a handle to the result of executing the command on the host.
     * @throws DispatchException if the command cannot be dispatched.
     */
    public Future execute(Command command,String hostname,ParameterMap parameters) throws DispatchException;
    
}
