package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * Class that does the work for the case that the pool of workers isn't running.
 * Commands are executed in the regular serial MATLAB.
 * 
 * Construction registers the <code>MLExecutionListener</code>.
 * All user commands are routed through this object.
 */
class SerialMatlab implements Labs
{
    private Matlab fMatlab;
    private LabsCompletionObserver fLastObserver;
    private MLExecutionListener fExecutionListener;
    /** A list with only the client instance on it. */
    private List<ProcessInstance> fLabInstances;
    private final ProcessInstance fLocalInstance;


    /**
     * Registers a global execution listener; cleanup must be called to remove it.
     */
    SerialMatlab()
    {
        fMatlab = new Matlab();
        
        // Listen for execution status notification
        fExecutionListener = new LocalExecutionListener();
        
        fLocalInstance = ProcessInstance.getClientInstance();
        fLabInstances = new ArrayList<ProcessInstance>();
        // Holds only the client instance, so getNumLabs is always 1.
        fLabInstances.add(fLocalInstance);
        
        MLExecuteServices.addMLExecutionListener(fExecutionListener);
    }
    
    /**
     * Undo stuff done in the constructor.
     */
    void cleanup()
    {
        MLExecuteServices.removeMLExecutionListener(fExecutionListener);
    }
    
    public List<ProcessInstance> getLabInstances()
    {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<ProcessInstance>(fLabInstances);
    }
    
    public int getNumLabs()
    {
        return fLabInstances.size();
    }

    public void interrupt()
    {
        fMatlab.interrupt();
    }

    /**
     * There is no separate command queue here; every interrupt variant just interrupts MATLAB. The
     * observer is not notified.
     */
    public void interruptAndRemovePendingCommands()
    {
        interrupt();
    }

    public void interrupt(LabsCompletionObserver ob)
    {
        interrupt();
    }

    public void interruptAndRemovePendingCommands(LabsCompletionObserver ob)
    {
        interrupt();
    }

    public void eval(String command, LabsCompletionObserver observer)
    {
        // Each eval replaces the observer, so status events from then on go only to the latest
        // one; a null observer stops forwarding.
        fLastObserver = observer;

        // Notify observer of the list of labs
        if ( observer != null )
        {
            // The observer gets the internal list itself, unlike getLabInstances, which returns a
            // copy.
            observer.handleLabList( fLabInstances );
        }
        
        MLExecuteServices.executeCommand(command);
    }
    
    /**
     * Class to receive execution status updates.  Note that we already
     * know which lab instances to expect.  Just forward the raw status.
     */
    private class LocalExecutionListener implements MLExecutionListener
    {
        public void stateChanged(ChangeEvent e)
        {
            MLExecutionEvent pev = (MLExecutionEvent) (Object) e;
            if ( fLastObserver != null )
            {
                fLastObserver.handleExecStatus( pev.getRawStatus(),
                                                ProcessInstance.getLabInstance( 1 ) ); // references the local matlab
            }
        }
    }
}
