/*
 * The two uses that credentials are kept for.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

/**
 * What stored credentials are used for: logging a user on to the job manager, or running the
 * user's tasks as that user.
 */
public enum CredentialRole {
    AUTHENTICATION,
    RUN_AS_USER
}
