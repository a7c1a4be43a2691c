package com.mathworks.toolbox.distcomp.remote;

/**
 * Interface that advertises: a possible type of credential and the parameters the keys of the
 * credential, and a method for creating a credential from a raw {@link ParameterMap}.
 */
public interface CredentialDescription {

    ParameterSet getParameterSet();

    /**
     * The implementations here wrap the map without checking it against getParameterSet.
     */
    Credential create(ParameterMap parameterMap);

}
