package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the raw integer returned by the MATLAB execution engine initiated by a
 * command being run on the backend workers.
 * 
 */
class RawMatlabStatusTracker {

    /**
     * Execution states accepted when no Ctrl-C can have intervened. The labs may report any mix of
     * these values and still pass.
     */
    private static final Integer [] sEXEC_STATES_NO_CTRLC = {
        0, 
        2
    };
    
    /**
     * Wider set of execution states, used when the current or the previous command may have been
     * interrupted. It contains every value of the set above.
     */
    private static final Integer [] sEXEC_STATES_W_CTRLC = {
        0, 2, 
        4, 3
    };
    
    /**
     * With Ctrl-C accepted, labs may mix these two prompt states. Otherwise only BASE_PROMPT
     * passes, apart from the all-incomplete-block case.
     */
    private static final Integer [] sCOMPLETE_PROMPT_STATE_W_CTRLC = {
        Matlab.BASE_PROMPT, Matlab.NO_PROMPT
    };
    
    /**
     * One raw status per tracked lab. A key exists only while the lab is tracked, which is what
     * the assert in setStatus relies on.
     */
    private Map<ProcessInstance, Integer> fRawStatus = new HashMap<ProcessInstance, Integer>();

    private boolean fCurrentPossiblyInterrupted;
    /**
     * The previous flag is filled in by prepareForNewCommand, so a possible Ctrl-C still widens
     * acceptance for one command after the one it hit.
     */
    private boolean fPreviousPossiblyInterrupted;


    /**
     * Construct with a set of sources of statuses, which should be configured to
     * all return the same value.
     */
    public RawMatlabStatusTracker(List<ProcessInstance> labIDs) {
        for(ProcessInstance procID : labIDs) {
            fRawStatus.put(procID, 0);
        }
        
        fCurrentPossiblyInterrupted = false;
        fPreviousPossiblyInterrupted = false;
    }
    
    
    /**
     * Resets the raw status for all labs to be a known value, and propagates
     * interrupted state.
     */
    public void prepareForNewCommand() {
        // Only existing keys are overwritten here, which is not a structural change to the
        // HashMap, so iterating keySet while putting does not throw.
        for(ProcessInstance procID : fRawStatus.keySet()) {
            fRawStatus.put(procID, 0);
        }
        
        // Copy before clearing. In the reverse order the interruption of the last command would be
        // lost.
        fPreviousPossiblyInterrupted = fCurrentPossiblyInterrupted;
        fCurrentPossiblyInterrupted = false;
    }


    public void setStatus(int status, ProcessInstance procID) {
        // With assertions disabled, an unknown procID is simply added and is tracked from then on.
        Integer previous = fRawStatus.put(procID, status);

        // A status from a process that is not being tracked indicates a logic error.
        assert previous != null;
    }


    public void setPossiblyInterrupted() {
        fCurrentPossiblyInterrupted = true;
    }


    /**
     * Determines if all the tracked raw statuses are consistent with each other.
     */
    public boolean isOK() {
        // When a Ctrl-C may have interrupted the current or previous command,
        // a wider range of prompt and execution states is accepted.
        Set<Integer> statusSet = new HashSet<Integer>();
        
        boolean isCtrlCAccepted = fCurrentPossiblyInterrupted || fPreviousPossiblyInterrupted;
        String ctrlCAccepted = "Ctrl-C " + (isCtrlCAccepted ? "is" : " is not ") + " accepted.";
        
        boolean promptStateOK;

        // Retrieve the input requester state for each lab and put them into a set.
        statusSet.clear();
        // Only distinct values matter. For example, labs reporting base, base and incomplete
        // prompts give the set {BASE, INCOMPLETE}.
        for (int rawStatus : fRawStatus.values()) {
            statusSet.add(Matlab.getInputRequester(rawStatus));
        }

        if (isCtrlCAccepted) {
            promptStateOK = areStatusesInSet(statusSet, sCOMPLETE_PROMPT_STATE_W_CTRLC);
        } else {
            promptStateOK = areAllStatusesEqualTo(statusSet, Matlab.BASE_PROMPT) ;
        }
        
        // Incomplete-block prompts pass only when every lab reports one; a mix with base prompts
        // fails.
        boolean promptStateReportsIncompleteBlock = areAllStatusesEqualTo(statusSet, Matlab.INCOMPLETE_BLOCK_PROMPT);  
        
        if (!promptStateOK && !promptStateReportsIncompleteBlock) {
            PackageInfo.LOGGER.log(
                    DistcompLevel.ZERO,
                    "Returning false in command consistency checking due to prompt status. " + ctrlCAccepted);
            return false;
        }

        // Retrieve the code block status for each lab and put them into a set.
        statusSet.clear();
        for (int rawStatus : fRawStatus.values()) {
            statusSet.add(Matlab.getCodeBlockStatus(rawStatus));
        }
        
        // Make sure that the block status is what we expect.
        boolean blockStatusOK = areAllStatusesEqualTo(statusSet, 0);
        boolean blockStatusReportsIncompleteBlock = areAllStatusesEqualTo(statusSet, 1);
        boolean blockStatusReportsInterruptedBlock = areAllStatusesEqualTo(statusSet, 2);
        
        if (!blockStatusOK && !blockStatusReportsIncompleteBlock && !blockStatusReportsInterruptedBlock) {
            PackageInfo.LOGGER.log(
                    DistcompLevel.ZERO,
                    "Returning false in command consistency checking due to block status.");
            return false;
        } else if (promptStateReportsIncompleteBlock != blockStatusReportsIncompleteBlock) {
            PackageInfo.LOGGER.log(
                    DistcompLevel.ZERO,
                    "Returning false in command consistency checking due to the combination of prompt and block status.");
            return false;
        }

        // Retrieve the execution state for each lab and put them into a set.
        statusSet.clear();
        for (int rawStatus : fRawStatus.values()) {
            statusSet.add(Matlab.getExecutionStatus(rawStatus));
        }

        // Any subset of the chosen array passes. For example, {0, 2} passes without Ctrl-C, while
        // {0, 1} does not.
        boolean execStatusOK = areStatusesInSet(statusSet, isCtrlCAccepted ? sEXEC_STATES_W_CTRLC : sEXEC_STATES_NO_CTRLC);

        // All labs reporting execution status 1 is accepted as well.
        if (!areAllStatusesEqualTo(statusSet, 1) && !execStatusOK) {
            PackageInfo.LOGGER.log(
                    DistcompLevel.ZERO,
                    "Returning false in command consistency checking due to command execution status.  " + ctrlCAccepted);
            return false;
        }

        return true;
    }


    @Override
    public String toString() {
        String dispStr;
        int rawStatus;

        dispStr = "Execution statuses: ";
        for(Integer labStatus : fRawStatus.values()){
            rawStatus = labStatus;
            dispStr += "  " + Matlab.getExecutionStatus(rawStatus);
        }
        
        dispStr += "\nCode block statuses: ";
        for(Integer labStatus : fRawStatus.values()){
            rawStatus = labStatus;
            dispStr += "  " + Matlab.getCodeBlockStatus(rawStatus);
        }
        
        dispStr += "\nPrompts: ";
        for(Integer labStatus : fRawStatus.values()){
            rawStatus = labStatus;
            dispStr += "  " + Matlab.getInputRequester(rawStatus);
        }
        
        dispStr += "\nCurrent possibly interrupted: " + fCurrentPossiblyInterrupted;
        dispStr += "\nPrevious possibly interrupted: " + fPreviousPossiblyInterrupted;
        return dispStr;
    }
    
    
    /**
     * True when every observed value appears in validStates. An empty statusSet is always true.
     */
    private static boolean areStatusesInSet(Set<Integer> statusSet, final Integer [] validStates) {
        return new HashSet<Integer>(Arrays.asList(validStates)).containsAll(statusSet);
    }    
    
    
    private static boolean areAllStatusesEqualTo(Set<Integer> statusSet, int expected) {
        // A value occurs at most once in a set, so this holds only for the empty set or exactly
        // {expected}. With no tracked labs, every check in isOK passes.
        return  (Collections.frequency(statusSet, expected) == statusSet.size());
    }

    /**
     * Removes the status corresponding to procID from the map of statuses, 
     * since it is no longer relevant (the lab has gone away)
     * 
     * @param procID
     */
    public void communicationLost(ProcessInstance procID) {
        // After removal, a late setStatus for this lab trips the assert until
        // communicationEstablished adds it back.
        fRawStatus.remove(procID);
    }


    /**
     * Starts tracking procID again, with its status reset to the initial value.
     * 
     * @param procID
     */
    public void communicationEstablished(ProcessInstance procID) {
        // Same initial value as prepareForNewCommand, so the lab takes part in the next isOK like
        // the others.
        fRawStatus.put(procID, 0);
    }
}
