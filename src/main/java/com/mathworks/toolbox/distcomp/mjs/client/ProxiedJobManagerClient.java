/*
 * Carries out administrative changes on a job manager reached through its local proxy. Adding an
 * administrator unwraps the proxy layers to find the password handler. It then runs the addition
 * inside an authorised invocation that draws on the consumer factory and the credential store. The
 * log level and storage changes pass straight to the proxy.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.ConsumerAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.InvocationNewAdminUser;
import com.mathworks.toolbox.distcomp.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.jobmanager.ForwardingJobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.cloud.GDSStorageFactory;

import java.rmi.RemoteException;

/**
 * A client of a job manager found through its proxy: its calls that need users' credentials
 * run with the client's credential store, and the passwords come from the consumer factory.
 */
public class ProxiedJobManagerClient implements JobManagerClient {

    private final JobManagerLocal fJobManager;
    private final ConsumerAuthorisationModule fAuthorisationModule;
    private final CredentialStore<AuthenticationToken> fCredentialStore;

    public ProxiedJobManagerClient(final JobManagerLocal jobManager, final CredentialConsumerFactory consumerFactory,
                                   final CredentialStore<AuthenticationToken> credentialStore) {
        fJobManager = jobManager;
        // The authorisation module is built once here, from the consumer factory, and reused for
        // every authorised call.
        fAuthorisationModule = new ConsumerAuthorisationModule(consumerFactory);
        fCredentialStore = credentialStore;
    }

    @Override
    public void addAdminUser(final SignatureModule.Signer signer) throws AuthorisationFailedException, RemoteException, MJSException {
        // The handler is found before invokeWithAuth runs, so a job manager that keeps no users
        // fails with MJSException before any authorisation step.
        final PasswordHandlerRemote passwordHandler = getPasswordHandler();
        fAuthorisationModule.invokeWithAuth(new InvocationNewAdminUser(passwordHandler.getAdminUserIdentity(), signer) {
            @Override
            public Object invoke() throws AuthorisationFailedException, RemoteException, MJSException {
                try {
                    // getCredentialProvider is inherited from the invocation; a
                    // CredentialStorageException is rewrapped as MJSException because invoke does
                    // not declare it.
                    passwordHandler.addAdminUser(getCredentialProvider());
                } catch (CredentialStorageException e) {
                    throw new MJSException(e);
                }
                // The addition has no result, so the invocation returns null.
                return null;
            }
        }, fCredentialStore);
    }

    /** @return the job manager's handler of users and passwords, behind any proxies of it */
    @Override
    public void setClusterLogLevel(final int logLevel) throws RemoteException {
        // Goes to the outer proxy as it stands, without unwrapping and with no authorisation step.
        fJobManager.setClusterLogLevel(logLevel);
    }

    /**
     * Makes the job manager keep its jobs in the storage that the factory makes.
     */
    public void changeStorage(final GDSStorageFactory storageFactory) throws RemoteException {
        fJobManager.changeStorage(storageFactory);
    }

    private PasswordHandlerRemote getPasswordHandler() throws MJSException {
        JobManagerLocal jobManager = fJobManager;
        // Forwarding layers are peeled off because the password handler role belongs to the
        // innermost object, not to the proxies around it.
        while (jobManager instanceof ForwardingJobManagerProxy) {
            jobManager = ((ForwardingJobManagerProxy) jobManager).getProxiedObject();
        }
        if (!(jobManager instanceof PasswordHandlerRemote)) {
            throw new MJSException("The job manager " + fJobManager.getName() + " does not keep users");
        }
        return (PasswordHandlerRemote) jobManager;
    }
}
