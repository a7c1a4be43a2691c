package com.mathworks.toolbox.distcomp.auth;

/**
 * Class which deals with serverside verification of Cluster certificates.
 */
public interface RemoteTrustModule {

    /**
     * Deliver the client with the trusted business token
     * for an trusted/authenticated resource by proving the token
     * with cryptographic credentials provided
     * @param cryptoCredentials for the client to prove its right to the returned credentials
     * @return most appropriate credentials storing the type of verification performed
     */
    Object provideEvidence(Object cryptoCredentials);

}
