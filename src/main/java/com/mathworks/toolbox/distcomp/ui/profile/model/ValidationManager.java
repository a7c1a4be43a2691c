/*
 * Connects the UI to a MATLAB-side helper. initialize calls the helper with this object on the
 * MATLAB thread and stores the returned reference on the event thread. validate later sends that
 * reference, the profile name and the login consumer to MATLAB's validate without waiting for a
 * result. fire* methods pass event data to the registered listeners in order, and a cancel flag is
 * set by stopValidate and cleared by resetUserCancelledValidation.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.widgets.login.LoginDialogConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ValidationManager {
    /**
     * Atomic so it can be set and read from different threads; nothing here reads it except
     * hasUserCancelledValidation.
     */
    private AtomicBoolean fHasUserCancelledValidation;
    private MLArrayRef fValidatorWrapperRef;
    private LoginDialogConsumer fLoginDialogConsumer;
    /**
     * Listeners are called in the order added, and one added twice is called twice.
     */
    private List<ValidationListener> fValidationListenerList;
    
    private static final String VALIDATION_MANAGER_HELPER =
            "parallel.internal.ui.ValidationManager";
    
    private static final String VALIDATE_METHOD = "validate";
    
    public ValidationManager(LoginDialogConsumer loginDialogConsumer) {
        fValidationListenerList = new ArrayList<ValidationListener>();
        fHasUserCancelledValidation = new AtomicBoolean(false);
        fLoginDialogConsumer = loginDialogConsumer;
    }

    public void initialize() {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Asks for one output: the reference later passed to every validate call.
                return feval(VALIDATION_MANAGER_HELPER, new Object[] {ValidationManager.this}, 1);
            }

            public void runOnAWTEventDispatchThread(Object result) {
                // Until this callback runs, fValidatorWrapperRef is null, and a validate call
                // sends null to MATLAB.
                fValidatorWrapperRef = (MLArrayRef) result;
            }
        }.start();
    }
    
    public void addValidationListener(ValidationListener listener) {
        fValidationListenerList.add(listener);
    }
    
    public void removeValidationListener(ValidationListener listener) {
        fValidationListenerList.remove(listener);
    }
    
    public void fireValidationStarted(ValidationEventData data) {
        for(ValidationListener listener : fValidationListenerList) {
            listener.handleValidationStarted(data);
        }
    }
    
    public void fireValidationFinished(ValidationEventData data) {
        for(ValidationListener listener : fValidationListenerList) {
            listener.handleValidationFinished(data);
        }
    }
    
    public void fireValidationStageUpdated(ValidationEventData data) {
        for(ValidationListener listener : fValidationListenerList) {
            listener.handleValidationStageUpdated(data);
        }
    }
    
    public void validate(final Profile profile) {
        
        // Send off a validate event and don't worry about the response
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Asks for no outputs; progress comes back only through the fire* methods.
                return feval(VALIDATE_METHOD, new Object[] {fValidatorWrapperRef, profile.getName(), fLoginDialogConsumer}, 0);
            }
            
            public void runOnAWTEventDispatchThread(Object result) {
                // no-op
            }
        }.start();
    }
    
    public void stopValidate() {
        // Only sets the flag; the MATLAB call already started is not interrupted here.
        fHasUserCancelledValidation.set(true);
    }
    
    public void resetUserCancelledValidation() {
        // The flag stays set after a cancel until this is called.
        fHasUserCancelledValidation.set(false);
    }
    
    public boolean hasUserCancelledValidation() {
        return fHasUserCancelledValidation.get();
    }
}
