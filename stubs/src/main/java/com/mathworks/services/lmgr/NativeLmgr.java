/*
 * Stand-in for the host's licence manager library. There is no licence server here: every
 * licence query is refused, so the licence checks of the code stay in force.
 */
package com.mathworks.services.lmgr;

public final class NativeLmgr {
    private final String binFolder;

    public NativeLmgr(String binFolder) {
        this.binFolder = binFolder;
    }

    public String getEntitlementId() throws JNIException {
        throw refused();
    }

    public boolean isWebLicenseEnabled() throws JNIException {
        throw refused();
    }

    private JNIException refused() {
        return new JNIException("No licence manager library in " + binFolder);
    }
}
