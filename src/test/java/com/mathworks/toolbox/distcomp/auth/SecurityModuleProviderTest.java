/*
 * Checks SecurityModuleProvider level by level. It covers which crypto, hashing, trust and
 * authorisation modules each level yields, and that out-of-range levels are clamped. It also
 * covers what the modules do: encrypt stored and sent credentials, establish trust between two
 * level-3 trust modules over SSL, and check or skip passwords. makeSharedSecret runs once before
 * all tests. It writes a key store into a class-wide temporary folder, points two system
 * properties at it, and adds the shared secret's certificate to the client certificate store. The
 * SSL trust test relies on that setup. Key files are created in the same folder, and two modules
 * built on one file share its key.
 */
package com.mathworks.toolbox.distcomp.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleGlobalPasswordlessImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.auth.modules.SecureHasher;
import com.mathworks.toolbox.distcomp.auth.modules.StorageAESCryptoModule;
import com.mathworks.toolbox.distcomp.auth.modules.TrivialHasher;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.MarshalledObject;
import java.security.KeyStore;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security-levels job: the modules of each level and what they do; the shared secret and
 * the client certificate store under the level 3 trust module's SSL.
 */
public class SecurityModuleProviderTest {

    /**
     * A class rule, so the folder exists before the static setup runs and lasts for every test.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static final byte[] PLAIN = "credentials".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void makeSharedSecret() throws Exception {
        // The key store is written with the same password that is placed in the keystorePassword
        // property below.
        final KeyStore keyStore = new KeyStoreFactory().createKeyStore("SHARED_SECRET", "secret".toCharArray(), "CN=cluster", 30);
        final File file = FOLDER.newFile("shared-secret");
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, "secret".toCharArray());
        }
        // Both properties are set before SharedSecret.getInstance is first called in this class.
        System.setProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePath", file.getPath());
        System.setProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePassword", "secret");
        // The shared secret's certificate is Base64-encoded and registered in the client
        // certificate store, which the level-3 SSL test uses.
        ClientCertificateStore.getInstance().putCertificate(
            new CertificateBase64Encoder().encode(SharedSecret.getInstance().getSharedSecretCertificate()));
    }

    private static String file(final String name) {
        return new File(FOLDER.getRoot(), name).getPath();
    }

    /**
     * The password characters are wrapped in Erasable to form the token's secret.
     */
    private static AuthenticationToken token(final String user, final String password) {
        return new AuthenticationToken(new UserIdentity(user), new Erasable<char[]>(password.toCharArray()));
    }

    @Test
    public void eachLevelGetsItsModulesAndLevelsOutOfRangeAreClamped() throws Exception {
        // Storage crypto is trivial at level 1 and AES-based at level 2.
        assertEquals(CryptoModuleTrivialImpl.class, SecurityModuleProvider.createStorageCryptoModule(1, true, false, file("a.key")).getClass());
        assertEquals(StorageAESCryptoModule.class, SecurityModuleProvider.createStorageCryptoModule(2, false, false, file("a.key")).getClass());
        // Level -1 gives the trivial module and level 7 the key-pair module, as values outside the
        // range fall to its nearest end.
        assertEquals(CryptoModuleTrivialImpl.class, SecurityModuleProvider.createTransferCryptoModule(-1, file("pair")).getClass());
        assertEquals(CryptoModuleKeyPairImpl.class, SecurityModuleProvider.createTransferCryptoModule(7, file("pair")).getClass());
        assertEquals(TrivialHasher.class, SecurityModuleProvider.createHasher(1).getClass());
        assertEquals(SecureHasher.class, SecurityModuleProvider.createHasher(2).getClass());
        // At level 2 the trust module is still trivial. Only level 3 gives the SSL module, as the
        // later test shows.
        assertEquals(TrustModuleTrivialImpl.class, SecurityModuleProvider.createTrustModule(2, new CryptoModuleTrivialImpl(),
            new ExporterFactory("localhost", 0, false)).getClass());
        // Level 9 is clamped to 3 in the config itself, as getSecurityLevel shows. With the true
        // flag this gives the global passwordless module.
        final AuthorisationModuleConfig config = new AuthorisationModuleConfig(9, true);
        assertEquals(AuthorisationModuleGlobalPasswordlessImpl.class, SecurityModuleProvider.createAuthorisationModule(config).getClass());
        assertEquals(3, config.getSecurityLevel());
        assertTrue(SecurityModuleProvider.isRunAsUser(5));
    }

    @Test
    public void storedAndSentCredentialsAreEncryptedAndOnlyTheKeyHolderDecrypts() throws Exception {
        // Two storage modules built on one key file share its key. The second decrypts what the
        // first encrypted, and the ciphertext differs from PLAIN.
        final CryptoModule storage = SecurityModuleProvider.createStorageCryptoModule(3, false, false, file("s.key"));
        final byte[] stored = storage.encrypt(PLAIN);
        assertFalse(java.util.Arrays.equals(PLAIN, stored));
        assertArrayEquals(PLAIN, SecurityModuleProvider.createStorageCryptoModule(3, false, false, file("s.key")).decrypt(stored));
        final CryptoModule transfer = SecurityModuleProvider.createTransferCryptoModule(2, file("t.keys"));
        // Round-tripping through MarshalledObject yields a serialised copy. The copy can encrypt
        // so that the original decrypts, but its own decrypt fails with CryptoOperationFailed.
        final CryptoModule copy = (CryptoModule) new MarshalledObject<Object>(transfer).get();
        final byte[] sent = copy.encrypt(PLAIN);
        assertArrayEquals(PLAIN, transfer.decrypt(sent));
        try {
            copy.decrypt(sent);
            fail();
        } catch (final CryptoException e) {
            assertEquals("parallel:cluster:mjs:CryptoOperationFailed", e.getMessageID());
        }
    }

    @Test(timeout = 60000)
    public void levelThreeTrustsAWorkerOverSslAndNeedsSecureExport() throws Exception {
        final CryptoModule transfer = SecurityModuleProvider.createTransferCryptoModule(3, file("w.keys"));
        // The true argument asks for secure export, and one factory serves both trust modules.
        final ExporterFactory secure = new ExporterFactory("localhost", 0, true);
        final TrustModule trust = SecurityModuleProvider.createTrustModule(3, transfer, secure);
        assertEquals(TrustModuleSSLImpl.class, trust.getClass());
        final TrustModule worker = SecurityModuleProvider.createTrustModule(3, transfer, secure);
        // The trustee passes the credentials to the second module's remote trust module, gives an
        // empty salt, and is named worker1. The first module must accept its evidence.
        assertTrue(trust.isTrusted(new Trustee() {
            @Override
            public Object provideEvidence(final Object credentials) {
                return worker.getRemoteTrustModule().provideEvidence(credentials);
            }

            @Override
            public byte[] createSalt() {
                return new byte[0];
            }

            @Override
            public String getName() {
                return "worker1";
            }
        }));
        try {
            // Level 3 with a non-secure exporter cannot build its trust module and fails with
            // UnableToCreateTrustModule.
            SecurityModuleProvider.createTrustModule(3, transfer, new ExporterFactory("localhost", 0, false));
            fail();
        } catch (final ModuleCreationException e) {
            assertEquals("parallel:cluster:mjs:UnableToCreateTrustModule", e.getMessageID());
        }
    }

    @Test
    public void passwordsAreCheckedFromLevelTwoAndOnlyWarnedAboutAtLevelOne() throws Exception {
        // From level 2 the password is checked. A wrong password raises UnauthorisedUserException,
        // an unknown user raises UnknownUserException, and adding an existing user raises
        // UserCreationException, each naming the user or message ID.
        final AuthorisationModule full = SecurityModuleProvider.createAuthorisationModule(new AuthorisationModuleConfig(2, false));
        full.addUser(token("alice", "right"));
        full.authorise(token("alice", "right"));
        try {
            full.authorise(token("alice", "wrong"));
            fail();
        } catch (final UnauthorisedUserException e) {
            assertEquals("alice", e.getUserIdentity().toString());
        }
        try {
            full.authorise(token("bob", "right"));
            fail();
        } catch (final UnknownUserException e) {
            assertEquals("bob", e.getUserIdentity().toString());
        }
        try {
            full.addUser(token("alice", "other"));
            fail();
        } catch (final UserCreationException e) {
            assertEquals("parallel:cluster:mjs:UserCreation", e.getMessageID());
        }
        // Level 1 gives the warning module, which accepts the wrong password without throwing.
        final AuthorisationModule warning = SecurityModuleProvider.createAuthorisationModule(new AuthorisationModuleConfig(1, false));
        assertEquals(AuthorisationModuleWithWarningImpl.class, warning.getClass());
        warning.addUser(token("alice", "right"));
        warning.authorise(token("alice", "wrong"));
        // Level 3 with the passwordless flag accepts any password for a known user.
        final AuthorisationModule passwordless = SecurityModuleProvider.createAuthorisationModule(new AuthorisationModuleConfig(3, true));
        passwordless.addUser(token("alice", "right"));
        passwordless.authorise(token("alice", "anything"));
        assertEquals(AuthorisationModuleTrivialImpl.class,
            SecurityModuleProvider.createAuthorisationModule(new AuthorisationModuleConfig(0, false)).getClass());
    }
}
