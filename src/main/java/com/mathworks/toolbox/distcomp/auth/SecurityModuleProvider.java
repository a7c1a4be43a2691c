package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleGlobalPasswordlessImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithPasswordImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.FileAESKeyProvider;
import com.mathworks.toolbox.distcomp.auth.modules.FileKeyPairProvider;
import com.mathworks.toolbox.distcomp.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.auth.modules.SecureHasher;
import com.mathworks.toolbox.distcomp.auth.modules.StorageAESCryptoModule;
import com.mathworks.toolbox.distcomp.auth.modules.TrivialHasher;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.StorageInitException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * Class which creates security modules based on the JVM security level
 */
public final class SecurityModuleProvider { 

    /**
     * This flag is shared by all factory methods. Only the first checkLevel call logs, whatever
     * level later calls pass.
     */
    private static boolean sMessageLogged = false;
    
    /**
     * Utility class - private constructor
     */
    private SecurityModuleProvider() {
    }

    /**
     * Create an instance of {@link CryptoModule} based on the supplied security level.
     * 
     * @param securityLevel read from the security configuration
     * @param storageEncrypted reflects whether the filesystem is encrypted
     * @param keyFileConfigured reflects whether a key file is configured
     * @param keyStoreFilename file holding the AES key used for storage encryption
     * @return newly created instance of a CryptoModule
     */
    public static CryptoModule createStorageCryptoModule(int securityLevel, 
                                                         boolean storageEncrypted,
                                                         boolean keyFileConfigured,
                                                         String keyStoreFilename)
        throws CryptoException {

        CryptoModule newCryptoModule = null;
        // At levels 0 and 1, storage is encrypted only when both flags are true. For example,
        // level 1 with encrypted storage but no key file gets the unencrypted module. From level 2
        // up, AES is used and both flags are ignored.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
            // See if the file storage is encrypted
            if (storageEncrypted && keyFileConfigured) {
                // Store local credentials encrypted with AES using the given key
                newCryptoModule = new StorageAESCryptoModule(new FileAESKeyProvider(keyStoreFilename));
            } else {
                // Completely insecure, no encryption
                newCryptoModule = new CryptoModuleTrivialImpl();
            }
            break;
        case 2:
        case 3:
        // checkLevel returns only 0 to 3, so default is never reached. It sits with the strongest
        // choice.
        default:
            newCryptoModule = new StorageAESCryptoModule(new FileAESKeyProvider(keyStoreFilename));
        }
        return newCryptoModule;
    }

    /**
     * Create an instance of {@link CryptoModule} based on the supplied security level.
     * 
     * @param securityLevel read from the security configuration
     * @return newly created instance of a CryptoModule
     */
    public static CryptoModule createTransferCryptoModule(int securityLevel,
                                                          String keyStoreFilename)
        throws ModuleCreationException, CryptoException {

        CryptoModule newCryptoModule = null;
        // Transfer encryption switches to a key pair at level 2, one level below the point where
        // trust switches to SSL.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
            newCryptoModule = new CryptoModuleTrivialImpl();
            break;
        case 2:
        case 3:
        default:
            newCryptoModule = new CryptoModuleKeyPairImpl(new FileKeyPairProvider(keyStoreFilename));
        }
        return newCryptoModule;
    }

    /**
     * Create an instance of {@link CryptoModule.Hasher} based on the supplied security level.
     * 
     * @param securityLevel read from the security configuration
     * @return newly instantiated {@link CryptoModule.Hasher} based on the supplied security level.
     */
    public static CryptoModule.Hasher createHasher(int securityLevel) {

        CryptoModule.Hasher newHasher = null;
        // Levels 0 and 1 use TrivialHasher. Levels 2 and above use SecureHasher.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
            newHasher = new TrivialHasher();
            break;
        case 2:
        case 3:
        default:
            newHasher = new SecureHasher();
        }
        return newHasher;
    }

    /**
     * Create an instance of {@link TrustModule} based on the supplied security level.
     * 
     * @param securityLevel read from the security configuration
     * @param cryptoModule to use to decrypt challenges/responses
     * @param exporterFactory to provide the SSL Socket Factory if appropriate for the given security level
     * @return newly instantiated {@link TrustModule} appropriate for the supplied security level
     */
    public static TrustModule createTrustModule(int securityLevel,
                                                CryptoModule cryptoModule,
                                                ExporterFactory exporterFactory)
        throws ModuleCreationException {

        TrustModule newTrustModule = null;
        // Only level 3 uses SSL trust. Level 2 keeps the trivial trust module even though its
        // crypto module is key-pair based.
        switch (checkLevel(securityLevel)) {
        case 3:
        	newTrustModule = new TrustModuleSSLImpl(cryptoModule, exporterFactory);
        	break;
        case 0:
        case 1:
        case 2:
        default:
            newTrustModule = new TrustModuleTrivialImpl(cryptoModule);
        }
        return newTrustModule;
    }

    /**
     * Create an instance of {@link AuthorisationModule} based on the supplied security level.
     * 
     * @param authconfig configuration passed as initialisation to the AuthorisationModuleImpl
     * @return newly instantiated {@link AuthorisationModule} appropriate for the supplied security level
     */
    public static AuthorisationModule
        createAuthorisationModule(AuthorisationModuleConfig authconfig)
        throws StorageInitException {

        AuthorisationModule newAuthModule = null;
        int securityLevel = checkLevel(authconfig.getSecurityLevel());
        // The clamped level is written back so the module built from this config sees the same
        // value. For example, a configured 7 becomes 3 and a configured -1 becomes 0.
        authconfig.setSecurityLevel(securityLevel);
        switch (securityLevel) {
        case 0: // Off
            newAuthModule = new AuthorisationModuleTrivialImpl();
            break;
        case 1: // Warning
            newAuthModule = new AuthorisationModuleWithWarningImpl(authconfig);
            break;
        case 2:
        case 3: // Full password security
        default:
            // Check for global passwordless authentication
            if (authconfig.allowGlobalPasswordlessLogon()) {
                newAuthModule = new AuthorisationModuleGlobalPasswordlessImpl(authconfig);
            } else {
                // All operations must have a password attached in order to log in
                newAuthModule = new AuthorisationModuleWithPasswordImpl(authconfig);
            }
        }
        return newAuthModule;
    }
    
    /**
     * @param securityLevel at which we are running
     * @return whether this security level requires server-side code to be run as another user
     */
    public static boolean isRunAsUser(int securityLevel) {
        // This takes the raw level rather than the clamped one. That gives the same answer, since
        // 5 clamps to 3 and both return true.
        return securityLevel >= 3;
    }
    
    /**
     * Clamp the requested security level to the supported range 0 to 3,
     * logging the outcome the first time this is called.
     * @param securityLevel requested
     * @return possibly adjusted security level
     */
    private static int checkLevel(int securityLevel) {
        String msg = "Running on security level " + securityLevel;
        int returnLevel = securityLevel;
        // Out-of-range values are clamped, not rejected. For example, -2 gives 0 and 9 gives 3,
        // and the log message records the original value.
        if (securityLevel < 0) {
            returnLevel = 0;
            msg = "Switching security off (due to invalid security level " + securityLevel + ")";
        } else if (securityLevel > 3) {
            returnLevel = 3;
            msg = "Maximum security level is 3 (invalid security level " + securityLevel + ")";
        }
        // Only the first call in the JVM logs. Later calls with a different or invalid level stay
        // silent.
        if (!sMessageLogged) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, msg);
            sMessageLogged = true;
        }
        return returnLevel;
    }
}
