/*
 * Stand-in for the host's sign-in service client (not rebuilt here): how long a stored sign-in stays good.
 */
package com.mathworks.widgets.login;

public enum ValidationCriteria {
    NINETY_DAY("90day");

    private final String label;

    ValidationCriteria(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
