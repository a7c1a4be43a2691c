package com.mathworks.toolbox.distcomp.ui.profile.model;

/**
 * Packages the results of a profile validation.
 */
public class ValidationResults {
    
    /**
     * All five values are fixed at construction and stored exactly as passed, with no null checks,
     * so any getter can return null if the caller supplied it.
     */
    private final ValidationStatus fStatus;
    private final String fDescription;
    private final String fCommandWindowOutput;
    private final String fErrorReport;
    private final String fDebugLog;
    
    /**
     * Creates a container to hold the results of a profile validation run.
     * 
     * @param status overall status of the validation
     * @param description Overall description of the validation results to display to the
     * user
     * @param commandWindowOutput Everything that was or would have been output to the command
     * window during the validation
     * @param errorReport The error report (if any) from the validation
     * @param debugLog The internal debug log of the validation
     */
    public ValidationResults(ValidationStatus status, String description,
            String commandWindowOutput, String errorReport, String debugLog) {
        fStatus = status;
        fDescription = description;
        fCommandWindowOutput = commandWindowOutput;
        fErrorReport = errorReport;
        fDebugLog = debugLog;
    }
    
    /**
     * Each getter returns the stored reference directly, with no copying.
     */
    public ValidationStatus getStatus() {
        return fStatus;
    }
    
    public String getDescription() {
        return fDescription;
    }

    public String getCommandWindowOutput() {
        return fCommandWindowOutput;
    }
    
    public String getErrorReport() {
        return fErrorReport;
    }

    public String getDebugLog() {
        return fDebugLog;
    }
}
