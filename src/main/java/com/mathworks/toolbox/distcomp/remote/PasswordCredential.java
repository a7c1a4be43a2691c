package com.mathworks.toolbox.distcomp.remote;

/**
 * Credential for standard username/password dispatching.
 */
public final class PasswordCredential implements Credential {
    private final ParameterMap fParameterMap;

    /**
     * Creates a PasswordCredential from the given ParameterMap
     * @param map Source for all information in this credential.
     */
    PasswordCredential(final ParameterMap map) {
        // The map is kept as given, not copied or checked, so this credential and its creator
        // share the same ParameterMap.
        fParameterMap = map;
    }

    public CredentialDescription getCredentialDescription() {
        return PasswordCredentialDescription.INSTANCE;
    }

    public ParameterMap getParameterMap() {
        return fParameterMap;
    }
}
