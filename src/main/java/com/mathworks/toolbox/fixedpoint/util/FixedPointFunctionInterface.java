package com.mathworks.toolbox.fixedpoint.util;

//
// An interface for wizard dialogs
//
public interface FixedPointFunctionInterface {
    /**
     * Receives the generated code text when the user confirms.
     */
    void onOK(String result);
    
    /**
     * Signals a content change; the dialog resizes itself here.
     */
    void onUpdate();
}
