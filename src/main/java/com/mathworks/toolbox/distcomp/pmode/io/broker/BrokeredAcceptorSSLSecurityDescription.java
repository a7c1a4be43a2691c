/*
 * Builds an SSL security description for one group's acceptor. The alias ties the key entry to the
 * group UUID, a fresh random password guards the key store, and the store's certificate under that
 * alias is passed along with a server SSL context.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.util.security.FatalSecurityException;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.UUID;

/**
 * Encrypted connections for one group: a key pair and self-signed certificate made for the
 * group, which the acceptor presents and the connectors trust.
 */
public final class BrokeredAcceptorSSLSecurityDescription {
    /**
     * Lifetime, in days, given to createKeyStore for the generated certificate.
     */
    private static final int DAYS_VALID = 30;

    private BrokeredAcceptorSSLSecurityDescription() {
    }

    public static AcceptorSecurityDescription createAcceptorSSLSecurityDescription(final UUID groupUuid,
                                                                                   final String aliasPrefix) {
        // Used both as the key store alias and as the certificate's common name. For example,
        // prefix "acc" with a group UUID gives "acc" followed directly by the UUID text.
        final String alias = aliasPrefix + groupUuid;
        // A new random password on every call. It is used only for this key store and its server
        // SSL context and is not returned.
        final char[] password = UUID.randomUUID().toString().toCharArray();
        try {
            final KeyStore keyStore = new KeyStoreFactory().createKeyStore(alias, password, "CN=" + alias, DAYS_VALID);
            return new AcceptorSSLSecurityDescription(new SSLContextFactory().createServerSSLContext(keyStore, password),
                                                      false, keyStore.getCertificate(alias));
        } catch (IOException | GeneralSecurityException e) {
            // Checked I/O and security failures are rethrown as FatalSecurityException, so callers
            // need no throws clause.
            throw new FatalSecurityException(e);
        }
    }
}
