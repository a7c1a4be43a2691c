package com.mathworks.toolbox.distcomp.remote;

/**
 * Singleton class to describe a blank credential (i.e., to be used when no specific credential is
 * required).
 *
 */
public final class EmptyCredentialDescription implements CredentialDescription {

    /**
     * The only instance, since the constructor is private. Identity and equals therefore agree for
     * this description.
     */
    public static final EmptyCredentialDescription INSTANCE = new EmptyCredentialDescription();
    private static final ParameterSet PARAMETERS = ParameterSet.EMPTY;

    private EmptyCredentialDescription() {
    }

    @Override
    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    @Override
    public Credential create(final ParameterMap parameterMap) {
        // Wraps the map without checking it against PARAMETERS.
        return new EmptyCredential(parameterMap);
    }

}
