/*
 * Property keys under which a principal's licence-acceptance flag and email are stored.
 */
package com.mathworks.matlabserver.internalservices.user;

/** MWPrincipal Constants */
public interface MWPrincipalConstants {
    String LICENSE_ACCEPTED = "licenseAccepted";
    String EMAIL_ADDRESS = "emailAddress";
}
