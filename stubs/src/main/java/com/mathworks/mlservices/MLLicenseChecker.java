/*
 * Stand-in for the host's licence checks: there is no licence manager here, so every feature is
 * refused.
 */
package com.mathworks.mlservices;

public final class MLLicenseChecker {
    private MLLicenseChecker() {
    }

    public static boolean hasLicense(String feature) {
        return false;
    }
}
