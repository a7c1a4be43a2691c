/*
 * Holds what one authorised call needs: the user, the credential provider, the exporter factory
 * and whether prompting is allowed, while subclasses supply invoke and makeInvocation.
 * makeCredentialProvider pairs a new single-user store with an exporter from the current exporter
 * factory, so setExporterFactory must be called before it to take effect.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;

/**
 * A call to the job manager that needs a user's credentials: {@link #invoke} makes the call with
 * the credential provider set, which the job manager asks for the credentials it needs;
 * {@link #makeInvocation} runs the call, prompting through the authorisation module and trying
 * again where the credentials were refused.
 *
 * @param <T> what the call returns
 */
public abstract class AbstractInvocationWithAuth<T> {

    private final UserIdentity fUserIdentity;
    /**
     * Null until setCredentialProvider is called; nothing here creates it.
     */
    private CredentialProviderLocal fCredentialProvider;
    /**
     * By default exports on the host named by the java.rmi.server.hostname property, or on
     * localhost when that property is unset, with port 0.
     */
    private ExporterFactory fExporterFactory =
        new ExporterFactory(System.getProperty("java.rmi.server.hostname", "localhost"), 0, false);
    /**
     * Starts true; only setInteractive changes it.
     */
    private boolean fInteractive = true;

    protected AbstractInvocationWithAuth(final UserIdentity userIdentity) {
        fUserIdentity = userIdentity;
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    public boolean isInteractive() {
        return fInteractive;
    }

    public void setInteractive(final boolean interactive) {
        fInteractive = interactive;
    }

    public void setExporterFactory(final ExporterFactory exporterFactory) {
        fExporterFactory = exporterFactory;
    }

    public CredentialProviderLocal getCredentialProvider() {
        return fCredentialProvider;
    }

    public void setCredentialProvider(final CredentialProviderLocal credentialProvider) {
        fCredentialProvider = credentialProvider;
    }

    /** @return a provider of a new, empty store, exported for this call */
    protected CredentialProviderImpl<AuthenticationToken> makeCredentialProvider() throws ExportException {
        // Each call makes a new, empty store and a new exporter; an ExportException from
        // createExporter passes straight to the caller.
        return new CredentialProviderImpl<AuthenticationToken>(new SingleUserCredentialStore<AuthenticationToken>(),
                                                               fExporterFactory.createExporter());
    }

    /** Makes the call to the job manager with the credential provider set. */
    public abstract T invoke() throws AuthorisationFailedException, RemoteException, MJSException;

    /**
     * Receives the store to take credentials from and the module to prompt through;
     * ConsumerAuthorisationModule.invokeWithAuth calls it with itself as the module.
     */
    public abstract T makeInvocation(CredentialStore<AuthenticationToken> credentialSource,
                                     RemoteAuthorisationModule authModule)
        throws AuthorisationFailedException, RemoteException, MJSException;
}
