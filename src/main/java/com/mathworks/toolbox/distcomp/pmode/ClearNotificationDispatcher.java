/*
 * Collects the names carried by clear notifications into a shared set. It asks MATLAB to run
 * distcomp.clearFunction and passes this dispatcher as the only argument, so MATLAB can call back
 * drainArgumentsToBeCleared. Notifications that arrive before MATLAB drains the set all ride on
 * the feval already submitted. The drain empties the set, so the next notification submits a new
 * feval.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the arguments of clear notifications and asks MATLAB to clear
 * them. An feval is only submitted when the pending set was empty; MATLAB
 * then drains everything collected so far through this dispatcher.
 */
final class ClearNotificationDispatcher
    implements Dispatcher<ClearNotificationCommand> {
    
    private static final String CLASS =
        ClearNotificationDispatcher.class.getSimpleName();

    private static final String CLEAR_FUNCTION = "distcomp.clearFunction";
    private static final int CLEAR_FUNCTION_NARGSOUT = 0;
    
    /**
     * Passed as both writer arguments of the feval request.
     */
    private static final Writer DISCARD_OUTPUT = null;
    
    /**
     * Shared by the dispatching thread and the MATLAB callback. Being a set, a name sent twice
     * before a drain is cleared once.
     */
    private final Set<String> fThingsToClear = new HashSet<String>();
    
    
    public void dispatch(final ClearNotificationCommand command,
                         final Instance instance) {
        // Example: with the set empty, a notification {a} returns true and submits an feval. If
        // {b} arrives before MATLAB drains, it returns false and b is picked up by that same
        // drain.
        if (addArgumentsToBeCleared(command.getClearArguments())) {
            final FutureFevalResult fevalResult =
                MatlabRefStore.getMVMRef().getExecutor().submit(new MatlabFevalRequest(
                    CLEAR_FUNCTION,
                    CLEAR_FUNCTION_NARGSOUT,
                    DISCARD_OUTPUT,
                    DISCARD_OUTPUT,
                    new Object[] {this}));
            PackageInfo.LOGGER.fine(CLASS + ": Submitted feval: " + fevalResult);
        } else {
            PackageInfo.LOGGER.fine(CLASS + ": Did not submit an feval.");
        }
    }
    
    /**
     * Returns true only when the set was empty before this call. An empty list added to an empty
     * set still returns true, so an feval is submitted with nothing new to clear.
     */
    private synchronized boolean addArgumentsToBeCleared(final List<String> args) {
        final boolean isEmptyBeforeAdding = fThingsToClear.isEmpty();
        fThingsToClear.addAll(args);
        return isEmptyBeforeAdding;
    }
    
    
    /** Called back from MATLAB clearing routines. */
    public synchronized String[] drainArgumentsToBeCleared() {
        // Copying and clearing under one lock means a concurrent add either lands in this batch or
        // finds the set empty and submits a fresh feval.
        final List<String> clearArgumentsList = new ArrayList<String>();
        clearArgumentsList.addAll(fThingsToClear);
        fThingsToClear.clear();
        return clearArgumentsList.toArray(new String[clearArgumentsList.size()]);
    }
}
