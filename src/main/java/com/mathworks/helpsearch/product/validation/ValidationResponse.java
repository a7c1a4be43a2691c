/*
 * Collects a check's messages grouped by status, along with troubleshooting steps and exceptions.
 * It derives an overall severity from which statuses hold messages.
 */
package com.mathworks.helpsearch.product.validation;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ValidationResponse  {

    public enum Status {
        /**
         * Declaration order is the severity ranking, because getSeverity scans from the first
         * constant, so the most severe status must stay first.
         */
        ERROR("Error"), WARNING("Warning"), OK("OK");
        private final String fDisplay;
        Status(final String display) { fDisplay = display; }
        public String getDisplayName() { return fDisplay; }
    };
    
    private final Map<Status, List<String>> fMessages;
    private final List<String> fTroubleshootingSteps = new LinkedList();
    private final List<Throwable> fExceptions = new LinkedList();
    
    public ValidationResponse() {
        // Every status gets an empty list up front, so addMessage and getSeverity never meet a
        // missing key.
        fMessages = new EnumMap<Status, List<String>>(Status.class);
        for(Status status : Status.values()){
            fMessages.put(status, new LinkedList<String>());
        }
    }
    
        
    public void addMessage(final Status status, final String message) {
        List<String> messages = fMessages.get(status);
        messages.add(message);
    }
    
    public Map<Status, List<String>> getMessages() {
        // The map is read-only, but the lists inside it are the live, mutable ones.
        return Collections.unmodifiableMap(fMessages);
    }
    
    public Status getSeverity() {
        for(Status status : Status.values()){
            // For example, one warning and three OK messages give WARNING; a response with no
            // messages falls through to OK.
            if(fMessages.get(status).size() > 0) {
                return status;
            }
        }
        return Status.OK;
    }
    
    public void addTroubleshootingStep(final String step) {
        fTroubleshootingSteps.add(step);
    }
    
    public List<String> getTroubleshootingSteps() {
        return Collections.unmodifiableList(fTroubleshootingSteps);    
    }
    
    public void addException(final Throwable t){
        fExceptions.add(t);
    }
    
    public List<Throwable> getExceptions() {
        return Collections.unmodifiableList(fExceptions);    
    }
}
