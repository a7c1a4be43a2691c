/*
 * Asks only for the owning user; the Serializable supertype lets implementations be sent.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import java.io.Serializable;

/**
 * Credentials of one user that may be sent to and stored by the job manager.
 */
public interface TransferableCredentials extends Serializable {

    UserIdentity getUserIdentity();
}
