/*
 * Runs the client side of pool shutdown once, either normally or after an error. An AtomicBoolean
 * lets the first of normalShutdown or forceShutdown proceed; later calls return at once. A normal
 * shutdown deactivates the error handler and tells connected labs to shut down in rounds, waiting
 * up to a minute per round. It then closes client connections and starts a MATLAB worker that
 * cleans up stale pools. A forced shutdown skips the labs, closes connections and starts a worker
 * that exits the pool and raises the error in MATLAB.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class ClientShutdownHandlerImpl implements ShutdownHandler {
    
    private final OutputGroup fOutGroup;
    private final ErrorHandler fErrorHandler;
    
    /**
     * Set by whichever shutdown entry point runs first and never reset.
     */
    private final AtomicBoolean fHasShutdown;

    /**
     * Vector of the last shutdown round sent, or null when no lab was contacted. Volatile because
     * a repeated normalShutdown on another thread reads it.
     */
    private volatile LabsResponseVector<Instance> fShutdownACKFromLabFromLabs;
    private final ClosableSessionConnections fClosableConnections;
    /**
     * Labs shut down only after every other connected lab. Copied, so later changes to the
     * caller's list have no effect.
     */
    private final List<Instance> fPreciousInstances;
    
    ClientShutdownHandlerImpl(final SessionService sessionService, 
                              final OutputGroup outGroup, 
                              final ClosableSessionConnections closableConnections, 
                              final List<Instance> preciousInstances) {
        fHasShutdown = new AtomicBoolean(false);
        fOutGroup = outGroup;

        fClosableConnections = closableConnections;

        fErrorHandler = sessionService.getErrorHandler();

        fPreciousInstances = Collections.unmodifiableList(new ArrayList<Instance>(preciousInstances));
        
        PackageInfo.LOGGER.info("ClientShutdownHandlerImpl() precious instances: " 
                                + fPreciousInstances);
        
        fShutdownACKFromLabFromLabs = null;
        
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
    }

    /**
     * Shuts down the labs and then the client. Returns whether all labs
     * acknowledged the shutdown; a later call only reports that result.
     */
    public boolean normalShutdown() {
        // A repeated call does not wait for the first shutdown to finish. It reports from whatever
        // vector is set so far, and null counts as success.
        if (fHasShutdown.getAndSet(true)) {
        	final LabsResponseVector<Instance> acks = fShutdownACKFromLabFromLabs;
        	return (acks == null || acks.hasAllResponses());
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");
        fErrorHandler.deactivate();

        // Runs before shutdownClient, whose connections interface closes all open connections, so
        // every lab round is sent and waited on first.
        tellLabsToShutdown();

        shutdownClient(
                new SessionShutdownEvent(this,
                                         SessionShutdownEvent.ShutdownState.NORMAL));
        
        cleanupStateInMatlabNoError();

        final LabsResponseVector<Instance> acks = fShutdownACKFromLabFromLabs;
        // True when no round was sent because no lab was connected. Otherwise true when each lab
        // of the last round answered, aborted or was dropped within its minute; earlier rounds do
        // not affect the result.
        return (acks == null || acks.hasAllResponses());
    }

    /**
     * This is very similar to normalShutdown, but it's for unexpected
     * and abnormal situations. The labs are not told to shut down; the
     * client connections are closed and the error is raised in MATLAB.
     * Does nothing if a shutdown has already begun.
     */    
    public void forceShutdown(final HasI18nMatlabIdentifiedMessage error) {
        // Unlike normalShutdown, no lab is contacted, so the acknowledgement vector stays null.
        if (fHasShutdown.getAndSet(true)) {
            return;
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
        
        fErrorHandler.deactivate();

        shutdownClient(
                new SessionShutdownEvent(this,
                                         SessionShutdownEvent.ShutdownState.ERROR,
                                         error));

        cleanupStateInMatlabAndError(error);
    }
    
    /** Has it begun? Does not care how it finished. */
    public boolean hasShutdownBegun() {
        return fHasShutdown.get();
    }

    /**
     * The Client does not care about the server having started up.  
     * It already started up.
     */
    public void sessionStartupComplete() {
    }

    private void shutdownClient(final SessionShutdownEvent event) {
        if (fShutdownACKFromLabFromLabs != null) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "ClientShutdownHandlerImpl: did we receive ACK from all labs: "
                       + fShutdownACKFromLabFromLabs.hasAllResponses());
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "ClientShutdownHandlerImpl: didn't ask labs to shut down");
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
        
        try {
            // A RuntimeException here is logged rather than propagated, so the MATLAB cleanup that
            // follows in both paths still starts. With assertions enabled it fails instead.
            fClosableConnections.run(event);
        } catch (RuntimeException e) {
            assert(false) : "Caught when calling Runnable to close IO and stop executors." + e.getClass().getName();
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Caught a RuntimeException when calling Runnable to close IO and stop executors.", e);
        }
    }
    

    /**
     * Example: connected {1,2,3} and precious {3,4}. Prepare goes to {3} and is waited on, then
     * InitiateLabShutdown goes to {1,2}, then to {3}. Precious lab 4 is not connected and is
     * ignored. With only precious labs connected, the prepare round is skipped.
     */
    private void tellLabsToShutdown() {
    		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown to all labs.");
    		
	    	// shut down all non-precious labs first
    		List<Instance> connectedInstances = fOutGroup.getConnectedInstances();
    		List<Instance> nonPreciousConnectedInstances = new ArrayList<Instance>(connectedInstances);
    		nonPreciousConnectedInstances.removeAll(fPreciousInstances);
    		List<Instance> preciousConnectedInstances = new ArrayList<Instance>(connectedInstances);
    		// Subtracting the non-precious labs from the connected list leaves only precious labs
    		// that are actually connected.
    		preciousConnectedInstances.removeAll(nonPreciousConnectedInstances);
    		
                PackageInfo.LOGGER.info("tellLabsToShutdown() telling labs to prepare for shutdown " 
                                        + preciousConnectedInstances);
    		LabsResponseVector<Instance> labsReturnedFromShutdown = null;
    		// The prepare round is sent only when both groups are non-empty. Its vector is
    		// overwritten by the rounds that follow.
    		if (!nonPreciousConnectedInstances.isEmpty() && !preciousConnectedInstances.isEmpty()) {
    		    labsReturnedFromShutdown = sendAndWaitForResponses(preciousConnectedInstances, new PrepareForLabShutdown());
    		}

                PackageInfo.LOGGER.info("tellLabsToShutdown() shutting down first round: " 
                                        + nonPreciousConnectedInstances);
                if (!nonPreciousConnectedInstances.isEmpty()) {
                    labsReturnedFromShutdown = sendAndWaitForResponses(nonPreciousConnectedInstances, new InitiateLabShutdown());
    		} 

                PackageInfo.LOGGER.info("tellLabsToShutdown() shutting down second round: " 
                                        + preciousConnectedInstances);
    		if (!preciousConnectedInstances.isEmpty()) {
    		    labsReturnedFromShutdown = sendAndWaitForResponses(preciousConnectedInstances, new InitiateLabShutdown());
    		}

                // Only the last round's vector is kept, and it is null if the connected list was
                // empty.
                fShutdownACKFromLabFromLabs = labsReturnedFromShutdown;
    }
    
    /**
     * A destination counts as answered when its message completes or aborts, or when the group
     * reports no return is expected from it. So a lab that is gone does not hold up the wait.
     */
    private LabsResponseVector<Instance> sendAndWaitForResponses(final List<Instance> destinations, Shutdown shutdownMessage) {
        final LabsResponseVector<Instance> responseVector = 
        	new LabsResponseVector<Instance>(destinations);

        fOutGroup.sendTo(destinations, shutdownMessage, new MessageObserver() {
            public void completed(ReturnMessage returnMsg, Instance labId) {
            	responseVector.receivedResponse(labId);
            }

            public void aborted(long sequenceNumber, Instance labId) {
            	responseVector.receivedResponse(labId);
            }

            public void expectReturnsFrom(long sequenceNumber, List<Instance> instances) {
                Set<Instance> returnedExpectationsDifference = 
                    new HashSet<Instance>(destinations);
                // What is left are destinations the group will not hear from; they are marked
                // answered at once.
                returnedExpectationsDifference.removeAll(instances);

                for (Instance db : returnedExpectationsDifference) {
                	responseVector.receivedResponse(db);
                }
            }
        });
        
        // Wait for one minute.
        responseVector.waitTillHasAllResponses(60000L);

        // Returned even when the wait timed out with responses missing; the caller checks
        // hasAllResponses.
        return responseVector;
    }
    
    /**
     * MatlabWorker.start runs this on the MATLAB thread without blocking forceShutdown. A failure
     * of the exit command is swallowed so the error is still raised afterwards.
     */
    private void cleanupStateInMatlabAndError(final HasI18nMatlabIdentifiedMessage error) {
        final MatlabWorker<Object> cleanupWorker =
            new MatlabWorker<Object>(MatlabRefStore.getMatlabRef()) {

            public Object runOnMatlabThread() throws Exception {
                final String noErrorCleanupCommand = 
                        "parallel.internal.pool.exitLeaveGuiOpen();";
                try {
                    eval(noErrorCleanupCommand);
                } catch (MatlabException me) {
                }
            
                try {
                    // Using "%s" as the format makes MATLAB print the localized text literally, so
                    // any percent sign or backslash in it is not read as a format directive.
                    final String errorMsgKey = "%s";
                    feval("error", new Object[] {
                            error.getMessageID(),
                            errorMsgKey,
                            error.getLocalizedMessage()
                        },
                        0, true);
                } catch (MatlabException me) {
                }

                return null;
            }
            
            @Override
            public void runOnAWTEventDispatchThread(Object o) {
            }
        };
            
        cleanupWorker.start();
    }
    
    /**
     * Started without waiting, like the error path. A MATLAB error here is only logged and nothing
     * is raised.
     */
    private void cleanupStateInMatlabNoError() {
        final MatlabWorker<Object> cleanupWorker =
            new MatlabWorker<Object>(MatlabRefStore.getMatlabRef()) {

            public Object runOnMatlabThread() throws Exception {
                final String noErrorCleanupCommand =
                    "parallel.internal.pool.PoolArrayManager.cleanupStalePools();";
                try {
                    eval(noErrorCleanupCommand);
                } catch (MatlabException me) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Error thrown when cleaning up stale pools", me);
                }
            
                return null;
            }
            
            @Override
            public void runOnAWTEventDispatchThread(Object o) {
            }
        };
            
        cleanupWorker.start();
    }
}
