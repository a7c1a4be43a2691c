/*
 * User principal whose email and licence-acceptance flag live in the inherited string properties
 * under shared keys; the flag is written as text and parsed back.
 */
package com.mathworks.matlabserver.internalservices.user;

/**
 * MWUser implementation of MWPrincipal.
 */
public final class MWUser extends MWPrincipal {
    private static final long serialVersionUID = 1L;

    public MWUser(final String name) {
        super(name);
        this.name = name;
    }

    public void setEmail(final String email) {
        setProperty(MWPrincipalConstants.EMAIL_ADDRESS, email);
    }

    public String getEmail() {
        return getProperty(MWPrincipalConstants.EMAIL_ADDRESS);
    }

    public boolean isLicenseAccepted() {
        // parseBoolean gives true only for "true" in any letter case, so null or any other text
        // reads as not accepted.
        return Boolean.parseBoolean(getProperty(MWPrincipalConstants.LICENSE_ACCEPTED));
    }

    public void setLicenseAccepted(boolean accepted) {
        setProperty(MWPrincipalConstants.LICENSE_ACCEPTED, Boolean.toString(accepted));
    }
}
