/*
 * Holds process-wide references to the MATLAB runtime instance and its MVM in static fields.
 * initMatlabRef must be called on the MATLAB main thread; until then the getters return null. The
 * first call records both references, and later calls only check that the same runtime is still in
 * use.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

/**
 * Stores and provides access to a reference to the MCR
 * Instance and its MVM.
 *
 */
public class MatlabRefStore {
    /** Reference to a MatlabMCR */
    private static MatlabMCR fMatlab = null;
    /** Reference to an MVM. */
    private static MVM       fMVM = null;
    
    /**
     * Get the store MatlabMCR reference.
     * @return Reference stored to a MatlabMCR
     */
    public static MatlabMCR getMatlabRef() {
        return fMatlab;
    }

    /**
     * Get the store MVM reference.
     * @return Reference stored to a MVM.
     */
    public static MVM getMVMRef() {
        return fMVM;
    }


    /**
     * This method exists so that MatlabMCR object references can be
     * stored in static variables. If the pointer is different then
     * we have a problem as a different Matlab runtime has been
     * started which includes parallel code.
     * @throws IllegalStateException MCR reference already set for another MCR.
     */
    public static void initMatlabRef() {

        assert NativeMatlab.nativeIsMatlabThread()  :
            "Must be called on MATLAB main thread.";

        // get the current instance of the matlab started running this code
        // can only be called from the matlab main thread
        final MatlabMCR currentMatlabMCR =
            MatlabMCRFactory.getForCurrentMCR();

        // There is no locking, so correct use depends on every call coming from the MATLAB main
        // thread, which the assertion checks only when assertions are enabled. Later calls compare
        // the runtime by reference identity.
        if (fMatlab == null) {
            // not been set before for this JVM
            fMatlab = currentMatlabMCR;
            // The MVM is captured only on the first call and never replaced.
            fMVM = MvmFactory.getCurrentMVM();
        } else {
            // check that no other instance of MATLAB is running PCT
            if (fMatlab != currentMatlabMCR) {
                // the MCR pointers do not reference the same MCR.
                throw (new IllegalStateException(
                            "An application can only " +
                            "use one MCR component that uses Parallel " + 
                            "Computing Toolbox functionality."));
            } 
       }
    }
}
