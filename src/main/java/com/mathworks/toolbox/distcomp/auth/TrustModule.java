package com.mathworks.toolbox.distcomp.auth;

/**
 * Class which deals with signature verification of Cluster certificates
 */
public interface TrustModule {
    
    /**
     * @return remote instance of the trust class
     */
    RemoteTrustModule getRemoteTrustModule();

    /**
     * @param trustee is another entity
     * trustee is tested for trustworthiness
     */
    boolean isTrusted(Trustee trustee);

}
