package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedClientWorkUnitAccess;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * If we wait for a certain amount of time, and then don't receive a cancel() to
 * kill the wait, then do something.
 * 
 * To use, instantiate; the constructor starts the thread. Later on, if
 * cancel() is received, call ok(). 
 * 
 */
public class CancelWatchdog implements Runnable {
    /**
     * Timeout in milliseconds.
     */
    private long fTimeoutMillis;
    
    private Thread fThread;
    
    /**
     * What the watchdog actually does when fTimeoutMillis ticks away
     * without receiving a cancel.
     */
    private static abstract interface ExitMode {
        public void exit();
    }
    
    // We can become a hard exit of the JVM. 
    private static class HardExitExitMode implements ExitMode {
        
        private int fExitCode = 1;
        
        private HardExitExitMode( int exitCode ) {
            fExitCode = exitCode;
        }
        
        public void exit() {            
            System.exit(fExitCode);
        }
    }
    
    // Or, we can become a soft exit during which we cancel a job
    // through the given ProxiedClientWorkUnitAccess, with the given msg. 
    private static class JobCancelExitMode implements ExitMode {

        private ProxiedClientWorkUnitAccess fClientWorkUnitAccess;
        
        private Uuid[] fWorkIds;
        
        private String fMsg;
        
        private JobCancelExitMode( ProxiedClientWorkUnitAccess clientWorkUnitAccess,
                                   Uuid[] workIds,
                                   String msg ) {
            fClientWorkUnitAccess = clientWorkUnitAccess;
            fWorkIds = workIds;
            fMsg = msg;
        }
        
        
        public void exit() {            
            // Every work ID gets the same message, so the two arrays have equal length.
            String[] messages = new String[ fWorkIds.length ];
            for ( int i = 0 ; i < fWorkIds.length ; i++ ) {
                messages[i] = fMsg;
            }
            try {
                PackageInfo.LOGGER.log( DistcompLevel.TWO, "JobCancelExitMode about to call rerunOrCancel" );
                // ask MJS to cancel the job
                fClientWorkUnitAccess.rerunOrCancel( fWorkIds, messages );
            } catch ( RemoteException ex ) {
                // A failure to cancel falls back to terminating MATLAB with the same reason.
                ProcessManipulation.terminateMATLAB( "Failed to cancel job. Cancellation because: " + fMsg,
                                                     1000);
            } catch ( MJSException ex ) {
                ProcessManipulation.terminateMATLAB( "Failed to cancel job. Cancellation because: " + fMsg,
                                                     1000 );            
            }
        }

    }

    
    
    
    /** Have we received the all clear, or should we cancel?
     */
    private boolean fShouldActuallyCancel = true;
    
    /** What to do in the event that comms go mute for too long */
    private ExitMode fExitMode;


    
    
    /**
     * Shared constructor code for all constructors.
     * 
     * The calling constructors set fExitMode and start the watchdog thread.
     */
    private CancelWatchdog( int timeoutSeconds ) {
        // This is multiplied in int before widening, so timeoutSeconds must stay below 2147484 to
        // avoid overflow.
        fTimeoutMillis = timeoutSeconds * 1000;
        fThread = new Thread( this );
        // This allows the background thread to die when main thread dies
        fThread.setDaemon( true );
    } 
    
    
    
    /**
     * Hard exit of the JVM with the given exit code when timeout expires.
     */
    public CancelWatchdog( int exitCode,
                           int timeoutSeconds ) {
        this( timeoutSeconds );
        fExitMode = new HardExitExitMode( exitCode );
        // The thread starts only after fExitMode is set, so run() never sees a null exit mode.
        fThread.start();
    }
    
      
    
            
    
    /**
     * Soft exit when timeout expires.
     */
    public CancelWatchdog( ProxiedClientWorkUnitAccess clientWorkUnitAccess,
                           Uuid[] workIds,
                           String msg,
                           int timeoutSeconds) {
        this( timeoutSeconds );
        fExitMode = new JobCancelExitMode( clientWorkUnitAccess, workIds, msg );
        fThread.start();
    }


    /**
     * Where the action for our thread takes place.
     */
    public void run() {
        
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "CancelWatchdog started" );
        // wait() may return early on an interrupt, a notify or a spurious wakeup, so the remaining
        // time is recomputed on each pass.
        long endTime = System.currentTimeMillis() + fTimeoutMillis;
        while( System.currentTimeMillis() < endTime ) {
            long timeToSleep = endTime - System.currentTimeMillis();
            
            synchronized (this) {
                
                try {
                    // Waiting releases the monitor, which lets ok() run.
                    this.wait(Math.max(timeToSleep, 1));
                } catch (InterruptedException ex) {
                    // nothing to do
                }
                
                // If ok() runs before this thread starts waiting, its notify is missed. The flag
                // is still seen here after the wait times out, so no exit happens.
                if ( ! fShouldActuallyCancel ) {
                    // We've been given the all clear. Job's done.
                    PackageInfo.LOGGER.log( DistcompLevel.TWO,
                                            "CancelWatchdog received OK - no " +
                                            "need to cancel" );
                    return;
                }
            }
        }
        
        // Running to here, we got a timeout. 
        synchronized (this) {
            // As long as we're not told to reconsider, exit
            if ( fShouldActuallyCancel ) {
                PackageInfo.LOGGER.log( DistcompLevel.TWO,
                                        "CancelWatchdog about to call fExitMode.exit()" );
                // exit() runs while the monitor is held, so a call to ok() blocks until it
                // returns.
                fExitMode.exit();
            }
        }        
    }

    
    
    /**
     * Call this to tell the watchdog that cancels have been issued
     * elsewhere, so no exit is needed.
     */
    public synchronized void ok() {
        // Set the flag, and wake up our thread.
        fShouldActuallyCancel = false;
        // fShouldActuallyCancel is only read and written while holding this object's monitor.
        this.notifyAll();
    }

}
