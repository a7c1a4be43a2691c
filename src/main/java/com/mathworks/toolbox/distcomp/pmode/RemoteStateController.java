package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * Receives notifications about changes to the client's current directory
 * and path. Both notifications are currently ignored.
 *
 */
class RemoteStateController {

    /** Main MCR for reflective calls */
    private MatlabMCR fMCR;
    
    /** Output group; not assigned by the constructor. */
    private OutputGroup fOutputGroup;
    
    
    public RemoteStateController(SessionService sessionService, OutputGroup outputGroup) {
        // The MATLAB reference is looked up once here and kept for the life of this controller.
        fMCR = MatlabRefStore.getMatlabRef();
    }

    
    /**
     * Callback for changes of the client's current directory.
     * 
     * @param oldNodeIndex
     * @param directory
     */
    void onCwdChange(int oldNodeIndex, Object directory) {
        // Intentionally does nothing.
    }
    

    /**
     * Callback for changes of the client's path.
     * 
     * @param operation
     * @param directory
     */
    void onPathChange(int operation, Object directory) {
        // Intentionally does nothing.
    }
}
