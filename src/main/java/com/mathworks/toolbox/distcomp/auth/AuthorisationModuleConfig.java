/*
 * Holds the two settings as given; the security level can change after construction, but the
 * passwordless flag can't.
 */
package com.mathworks.toolbox.distcomp.auth;

/**
 * How the job manager authorises its users: the security level (clamped to 0 to 3 by the module
 * provider) and whether users log on without a password.
 */
public class AuthorisationModuleConfig {

    private int fSecurityLevel;
    private final boolean fAllowGlobalPasswordlessLogon;

    public AuthorisationModuleConfig(final int securityLevel, final boolean allowGlobalPasswordlessLogon) {
        fSecurityLevel = securityLevel;
        fAllowGlobalPasswordlessLogon = allowGlobalPasswordlessLogon;
    }

    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    /**
     * The value is stored without any range check.
     */
    public void setSecurityLevel(final int securityLevel) {
        fSecurityLevel = securityLevel;
    }

    public boolean allowGlobalPasswordlessLogon() {
        return fAllowGlobalPasswordlessLogon;
    }
}
