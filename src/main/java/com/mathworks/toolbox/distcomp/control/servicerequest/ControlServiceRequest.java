package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;
import com.mathworks.toolbox.distcomp.control.MDCSCommand;
import com.mathworks.toolbox.distcomp.control.MDCSFuture;
import com.mathworks.toolbox.distcomp.control.Starter;
import com.mathworks.toolbox.distcomp.control.Stopper;

import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates a request to perform a {@link ServiceAction} on an MDCS service.
 * 
 */
public abstract class ControlServiceRequest
    extends ServiceRequest {

    private List<MDCSCommand> fRemoteCommands;
    
    /**
     * Constructs a {@link ControlServiceRequest} with the given name, host, and action.
     * 
     * @param serviceName The name of the service
     * @param host The host on which the service exists
     * @param serviceAction The action to be performed
     */
    public ControlServiceRequest(String serviceName, Host host,
            ServiceAction serviceAction) {
        super(serviceName, host, serviceAction);
    }
 
    /**
     * Accessed fRemoteCommands, created if necessary
     * 
     * @return The list of remote commands necessary to execute the request
     */
    public List<MDCSCommand> getRemoteCommands() {
        // Built on first access and cached. Settings read while the commands are built, such as
        // those used by getControlCommand, have no effect once this has run.
        if (fRemoteCommands == null) {
            fRemoteCommands = createRemoteCommands();
        }
        return fRemoteCommands;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceRequestResponse call() {
        try {
            // Commands run in order, each waiting for its result before the next starts. With the
            // default throwIfNecessary, the first failure ends the loop and the request reports
            // failure.
            for (MDCSCommand remoteMDCSCommand : getRemoteCommands()) {
                try {
                    MDCSFuture future = (MDCSFuture) execute(remoteMDCSCommand);
                    future.getResults();
                } catch (Throwable t) {
                    // A subclass that returns here instead of throwing lets the loop continue with
                    // the next command, and the request can still report success.
                    throwIfNecessary(t);
                }
            }
            // Reached only when every command either succeeded or had its failure swallowed by
            // throwIfNecessary.
            return new ServiceRequestResponse(this, true, null, null);
        } catch (Throwable t) {
            return failedToExecute(t);
        }
    }

    @Override
    public ServiceRequestResponse failedToExecute(Throwable t) {
        return new ServiceRequestResponse(this, false, t, null);
    }

    /**
     * Allows subclass to not throw exceptions if necessary
     * 
     * @param t The throwable to be thrown
     * @return A string describing the throwable, should the extension not throw the
     *         throwable
     * @throws Throwable Should the throwable not be desirable via an MDCS response
     */
    protected String throwIfNecessary(Throwable t)
        throws Throwable {
        // Default: rethrow, so any single command failure fails the whole request.
        throw t;
    }
    
    private List<MDCSCommand> createRemoteCommands() {
        final List<MDCSCommand> remoteCommands = new LinkedList<MDCSCommand>();
        
        // One command per atomic action, in the order getAtomicActions returns them. For example,
        // an action with two atomic parts gives two commands run in that order.
        for (ServiceAction action : getAction().getAtomicActions()) {
            
            final boolean isStarting = action.isStarting();
            // Starting actions get a Starter; every other action gets a Stopper.
            final ConfigRunner configRunner = isStarting ? new Starter() : new Stopper();                
            final ControlStartStopProcess controlStartStopProcess =
                getControlCommand(isStarting, configRunner);
            
            controlStartStopProcess.setClean(action.needsCheckpointCleaning());
            
            // Setting the needed variables for ControlCommand in MDCSCommand
            controlStartStopProcess.getInfo().setIsStarting(isStarting);
            controlStartStopProcess.getInfo().setRemoteHostname(getHostName());
            remoteCommands.add(controlStartStopProcess);
        }
        
        return remoteCommands;
    }
    
    /**
     * @param isStarting Whether we're interested in starting the service or stopping it
     * @param configRunner The {@link ConfigRunner} with which to build a
     *        controlStartStopProcess
     * @return The control process with which to perform the start or stop
     */
    protected abstract ControlStartStopProcess getControlCommand(boolean isStarting,
                                                                 ConfigRunner configRunner);
}
