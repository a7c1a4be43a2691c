package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.Trustee;

/**
 * A trust module that trusts nothing - i.e. it rejects any trustee.
 */
public final class TrustModuleTrivialImpl implements TrustModule {
    
    /**
     * Create a new instance. The crypto module is not used.
     */
    public TrustModuleTrivialImpl(final CryptoModule cryptoModule) {
    }
    
    /**
     * Returns a dummy remote thunk which just returns some shallow object.
     */
    @Override
    public RemoteTrustModule getRemoteTrustModule() {
        return new RemoteTrustModule() {
            @Override
            public Object provideEvidence(final Object ignored) {
                // A plain Object is neither a Throwable nor an EncryptedAuthenticationToken, so
                // SSL-style evidence checking rejects it.
                return new Object();
            }
        };
    }
    
    /**
     * Always returns false - this trust module does not trust anything.
     */
    @Override
    public boolean isTrusted(final Trustee ignored) {
        // The trustee is never consulted.
        return false;
    }
}
