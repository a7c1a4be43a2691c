package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.Trustee;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;

/**
 * TrustModule which decides whether a worker is trusted, based on the successful
 * propagation of a token over an SSL connection.
 */
public final class TrustModuleSSLImpl implements TrustModule {
    
    /**
     * The same fixed identity is used to build the token in isTrusted and to ask the provider for
     * credentials on the trustee side, so both sides refer to the same single entry.
     */
    private static final UserIdentity DUMMY_ID = new UserIdentity("dummy");
    /**
     * Length passed to createSalt for the one-time password made on every isTrusted call.
     */
    private static final int PASSWORD_SIZE = 12;

    private final CryptoModule fCryptoModule;
    private final ExporterFactory fExporterFactory;

    /**
     * Constructs a TrustModule.
     * 
     * @param cryptoModule A CryptoModule which may be used by implementations to
     * provide cryptographic services.
     * @param exporterFactory An ExporterFactory which may be used by implementations to
     * create exporters.
     */
    public TrustModuleSSLImpl(final CryptoModule cryptoModule,
                          final ExporterFactory exporterFactory) throws ModuleCreationException {
        // The factory is kept because isTrusted creates a new exporter on every call.
        fExporterFactory = exporterFactory;
        // The first exporter is checked here so no instance is built over insecure export. The
        // IllegalStateException is rewrapped so callers see a ModuleCreationException.
        try {
            checkSecureCommunication(fExporterFactory.createExporter());
        } catch (IllegalStateException e) {
            throw new UnableToCreateTrustModuleException(e);
        }
        fCryptoModule = cryptoModule;
    }

    /**
     * Ensures we are set up to use a secure exporter, otherwise throws.
     * 
     * @param exporter An instance of the Exporter interface.
     * 
     * @throws IllegalStateException If the exporter cannot be used for secure
     * communication.
     */
    private void checkSecureCommunication(final Exporter exporter) throws IllegalStateException {
        if (!exporter.isExportSecure()) {
            throw new NoSecureCommunicationIllegalStateException();
        }
    }
    
    /**
     * Gets the code which will be loaded into the RemoteThunk when this instance
     * is dispatched.
     * 
     * @return The code to be loaded into the RemoteThunk.
     */
    @Override
    public RemoteTrustModule getRemoteTrustModule() {
        // Runs on the trustee side. It expects a CredentialProviderLocal and answers with the
        // prepared token.
        return new RemoteTrustModule() {
            @Override
            public Object provideEvidence(final Object whatever)  {
                // Any failure, including a wrong argument type, is returned as the evidence rather
                // than thrown, so isTrusted can rethrow and log it.
                try {
                    final CredentialProviderLocal provider = (CredentialProviderLocal) whatever;
                    final AuthenticationToken token = (AuthenticationToken) provider.getCredentials(DUMMY_ID, fCryptoModule);
                    return token.prepare();
                } catch (Throwable t) {
                    return t;
                }
            }
        };
    }

    /**
     * Returns whether the provided Trustee is trusted by this instance.
     * 
     * @param trustee A trustee to be tested.
     * 
     * @return true if Trustee is considered trustworthy by this JVM, false otherwise.
     */
    @Override
    public boolean isTrusted(final Trustee trustee) {
        // Kept outside the main try so every log message below can name the worker. If even the
        // name cannot be fetched, trust is denied without logging.
        String workerName;
        try {
            workerName = trustee.getName();
        } catch (RemoteException e) {
            // Cannot even get the worker name. We need to deny.
            return false;
        }
        try {
            // A fresh exporter is made per call, so the secure-export check is repeated here. The
            // constructor only checked the first exporter.
            final Exporter exporter = fExporterFactory.createExporter();
            checkSecureCommunication(exporter);
            // Create a random 12 character password
            final Erasable<char[]> password = new Erasable<>(fCryptoModule.createSalt(PASSWORD_SIZE));
            final AuthenticationToken authToken = new AuthenticationToken(DUMMY_ID, password);
            final SingleUserCredentialStore store = 
                new SingleUserCredentialStore<>(authToken.prepare());
            
            final CredentialProviderImpl provider = 
                new CredentialProviderImpl<>(store, exporter);
            final CredentialProviderLocal providerProxy = provider.getProxy();
            // The trustee answers either with a prepared token or with the Throwable it caught.
            final Object evidence = trustee.provideEvidence(providerProxy);
            // The proxy is needed only for the trustee's single call, so it is unexported before
            // the evidence is examined.
            provider.unexport();
            if (evidence instanceof Throwable) {
                // Rethrown so the catch below logs the trustee's failure and denies trust.
                throw (Throwable)evidence; 
            } else {
                // Evidence that is neither a Throwable nor an EncryptedAuthenticationToken fails
                // this cast and ends in the catch, returning false. A plain Object is one example.
                final boolean tokensMatch = authToken.equals(
                        ((EncryptedAuthenticationToken) evidence).unpack());
                if (tokensMatch) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                        String.format("Established trust with worker %s.",
                                workerName));
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                            String.format("Trust with worker %s could not be established. " +
                                          "Authentication tokens do not match.", workerName));    
                }
                return tokensMatch;
            }
        } catch (final Throwable throwable) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                    String.format("Trust with worker %s could not be established.", workerName), throwable);
            return false;
        }
    }
    
    /**
     * Private class used to throw exceptions related to being unable to create
     * a TrustModule.
     */
    private static class UnableToCreateTrustModuleException extends ModuleCreationException {

        /**
         * Constructs the exception.
         * @param cause The cause.
         */
        UnableToCreateTrustModuleException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // This class is only built with a caught exception, so the cause is not null here.
            Throwable t = getCause();
            return new mjs.UnableToCreateTrustModule(t.getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            Throwable t = getCause();
            return new mjs.UnableToCreateTrustModule(t.getLocalizedMessage());
        }
        
    }

    /**
     * An IllegalStateException which occurs whenever we cannot create trust
     * on a modality that doesn't use secure communication.
     */
    private static class NoSecureCommunicationIllegalStateException extends IllegalStateException {

        /**
         * Construct a NoSecureCommunicationIllegalStateException. Uses the
         * localized message of a NoSecureCommunicationException.
         */
        NoSecureCommunicationIllegalStateException() {
            // Borrows the ModuleCreationException's localized text, so both exception types report
            // the same message.
            super(new NoSecureCommunicationException().getLocalizedMessage());
        }

    }
    
    /**
     * An ModuleCreationException which can be thrown when we cannot create a TrustModule
     * for insecure communication.
     */
    private static class NoSecureCommunicationException extends ModuleCreationException {

        private final BaseMsgID fBaseMsgID;

        /**
         * Construct a NoSecureCommunicationException with the NoSecureCommunication message.
         */
        NoSecureCommunicationException() {
            // Built once and returned for both the plain and the localized message.
            fBaseMsgID = new mjs.NoSecureCommunication();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
            
    }

}
