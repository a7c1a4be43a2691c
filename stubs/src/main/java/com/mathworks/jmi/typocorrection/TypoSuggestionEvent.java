/*
 * Stand-in for the host engine's event with its suggestion for a mistyped name.
 */
package com.mathworks.jmi.typocorrection;

public class TypoSuggestionEvent {

    private String fSuggestion;

    public String getSuggestion() {
        return fSuggestion;
    }
}
