/*
 * Immutable message describing one validation event for a named profile: an optional stage plus a
 * ValidationResults built from a status and four text fields. The private constructor means
 * instances only come from the three factories, which fix which fields are filled.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

public class ValidationEventData {
    
    private final String fProfileName;
    private final ValidationStage fStage;
    private final ValidationResults fResults;
    
    private ValidationEventData(String profileName, ValidationStage stage, ValidationStatus status, String summary, String details, String suggestedActions, String additionalInfo) {
        fProfileName = profileName;
        fStage = stage;
        fResults = new ValidationResults(status, summary, details, suggestedActions, additionalInfo);
    }
    
    public static ValidationEventData createValidationStartedEvent(String profileName) {
        // Start events have no stage and no text, only the RUNNING status.
        return new ValidationEventData(profileName, null, ValidationStatus.RUNNING, null, null, null, null);
    }
    
    public static ValidationEventData createValidationFinishedEvent(String profileName, ValidationStatus overallStatus) {
        // Finish events have no stage; only the overall status is filled.
        return new ValidationEventData(profileName, null, overallStatus, null, null, null, null);
    }

    public static ValidationEventData createValidationStageEvent(String profileName, ValidationStage stage, ValidationStatus status, String summary, String details, String suggestedActions, String additionalInfo) {
        // Stage events are the only kind that carry a stage and the summary, details, suggested
        // actions and extra information.
        return new ValidationEventData(profileName, stage, status, summary, details, suggestedActions, additionalInfo);
    }
    
    public String getProfileName() {
        return fProfileName;
    }
    
    public ValidationStage getStage() {
        return fStage;
    }
    
    public ValidationResults getResults() {
        return fResults;
    }
    
}
