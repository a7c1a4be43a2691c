/*
 * Runs the superclass's full password check but never rejects. A failure is logged as a warning
 * with the user and the message, so authorise here never throws.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;

import java.util.logging.Level;

/**
 * Warning level: passwords are checked as at full security, but a user who fails the check is
 * let through with a warning in the log.
 */
public class AuthorisationModuleWithWarningImpl extends AuthorisationModuleWithPasswordImpl {

    public AuthorisationModuleWithWarningImpl(final AuthorisationModuleConfig config) {
        super(config);
    }

    @Override
    public void authorise(final AuthenticationToken token) {
        try {
            super.authorise(token);
        } catch (AuthorisationFailedException e) {
            // Unknown users and wrong passwords alike are logged and let through.
            PackageInfo.LOGGER.log(Level.WARNING, "User " + token.getUserIdentity() + " let through: " + e.getMessage());
        }
    }
}
