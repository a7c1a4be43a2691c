/*
 * Stand-in for the licensing web service client's model (its service can't be had): an
 * entitlement, a licence the user may use, by its number and label.
 */
package com.mathworks.webservices.mls.model;

public class Entitlement {
    private final String licenseNumber;
    private final String label;

    public Entitlement(String licenseNumber, String label) {
        this.licenseNumber = licenseNumber;
        this.label = label;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLabel() {
        return label;
    }
}
