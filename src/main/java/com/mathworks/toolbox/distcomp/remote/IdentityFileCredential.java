/*
 * A credential whose description is always the identity-file singleton; it wraps the parameter map
 * that IdentityFileCredentialDescription.create passes through the package-private constructor.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class IdentityFileCredential implements Credential {

    private final ParameterMap fParameterMap;

    IdentityFileCredential(final ParameterMap parameterMap) {
        fParameterMap = parameterMap;
    }

    @Override
    public CredentialDescription getCredentialDescription() {
        return IdentityFileCredentialDescription.INSTANCE;
    }

    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

}
