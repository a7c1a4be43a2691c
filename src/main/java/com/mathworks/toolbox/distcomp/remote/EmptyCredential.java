/*
 * A credential that carries a parameter map and always reports the empty credential singleton as
 * its description; EmptyCredentialDescription.create builds it through the package-private
 * constructor.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class EmptyCredential implements Credential {

    private final ParameterMap fParameterMap;

    EmptyCredential(final ParameterMap parameterMap) {
        fParameterMap = parameterMap;
    }

    @Override
    public CredentialDescription getCredentialDescription() {
        return EmptyCredentialDescription.INSTANCE;
    }

    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

}
