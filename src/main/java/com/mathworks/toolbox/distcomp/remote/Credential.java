/*
 * Pairs a credential's kind with the parameter values that make it up.
 */
package com.mathworks.toolbox.distcomp.remote;

/**
 * The values that prove a user's identity to a host, of the kind its {@link CredentialDescription}
 * describes.
 */
public interface Credential {

    CredentialDescription getCredentialDescription();

    ParameterMap getParameterMap();
}
