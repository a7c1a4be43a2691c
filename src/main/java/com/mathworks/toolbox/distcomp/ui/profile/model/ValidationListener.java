/*
 * Callbacks for the start and finish of a validation run and for each stage update, all given the
 * event data.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

public interface ValidationListener {
    void handleValidationStarted(ValidationEventData data);
    void handleValidationFinished(ValidationEventData data);
    void handleValidationStageUpdated(ValidationEventData data);
}
