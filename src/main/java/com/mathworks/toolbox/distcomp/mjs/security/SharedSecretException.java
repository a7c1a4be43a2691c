/*
 * Raised for shared-secret setup problems: missing properties, an unreadable keystore file or a
 * missing alias, carrying a message, a cause or both.
 */
package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.toolbox.distcomp.util.security.FatalSecurityException;

public class SharedSecretException extends FatalSecurityException {

    SharedSecretException(final String message) {
        super(message);
    }
    
    SharedSecretException(final Throwable exception) {
        super(exception);
    }
    
    SharedSecretException(final String message, final Throwable exception) {
        super(message, exception);
    }

}
