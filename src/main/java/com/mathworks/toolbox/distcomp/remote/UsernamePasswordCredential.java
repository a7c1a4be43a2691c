/*
 * Pairs a map of username and password values with the single shared description instance; the map
 * reference is stored and returned unchanged.
 */
package com.mathworks.toolbox.distcomp.remote;

/**
 * Credential implementation for username/password credentials.
 */
public final class UsernamePasswordCredential implements Credential {
    private final ParameterMap fParameterMap;

    UsernamePasswordCredential(final ParameterMap parameterMap) {
        fParameterMap = parameterMap;
    }

    public CredentialDescription getCredentialDescription() {
        return UsernamePasswordCredentialDescription.INSTANCE;
    }

    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

}
