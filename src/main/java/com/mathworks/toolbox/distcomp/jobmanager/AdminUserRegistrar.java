package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.AdminCredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.AutomatedAdminConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;

import java.rmi.RemoteException;

/**
 * This class is used to find a job manager and add an admin user.
 */
public final class AdminUserRegistrar {

    private final SignatureModule.Signer fSigner;
    private final JobManagerFinder fJobManagerFinder;
    private char[] fAdminPassword = null;
    private boolean fGraphical = false;

    /**
     * Construct an AdminUserRegistrar to find a job manager from a lookup URL and add
     * an admin user with the given signer.
     *
     * @param jobManagerLookupURL the lookup URL for the job manager to find
     * @param jobManagerName the name of the job manager to find (may be blank)
     * @param signer the signer for the admin user to add
     */
    public AdminUserRegistrar(final String jobManagerLookupURL, final String jobManagerName,
            final SignatureModule.Signer signer) {
        fJobManagerFinder = new JobManagerFinder(jobManagerLookupURL, jobManagerName);
        fSigner = signer;
        // The environment value is only a default. A later setAdminPassword call replaces it, and
        // passing null there falls back to prompting.
        setAdminPasswordFromEnvironment();
    }

    public void setAdminPassword(char[] newPassword) {
        // The array is kept by reference. Changing or clearing it before findJobManagerAndAddAdmin
        // changes the password that is sent.
        fAdminPassword = newPassword;
    }

    public void setGraphical(boolean graphical) {
        fGraphical = graphical;
    }

    /**
     * @throws RegistrationException if the job manager cannot be found or the admin user cannot be added
     */
    public void findJobManagerAndAddAdmin() throws RegistrationException {
        // Create a client to talk to the job manager...
        final JobManagerLocal jobManager;
        try {
            jobManager = fJobManagerFinder.findJobManager();
        } catch (JobManagerFinder.JobManagerFindException e) {
            throw new RegistrationException(e);
        }
        // The credential factory is picked at this point, so setAdminPassword and setGraphical
        // only take effect if called before this method.
        final JobManagerClient client =
                new ProxiedJobManagerClient(jobManager,
                        createCredentialConsumerFactory(),
                        new SingleUserCredentialStore());

        try {
            // ...and add the admin user.
            client.addAdminUser(fSigner);
        } catch (AuthorisationFailedException e) {
            // Each failure keeps its original exception as the cause, so callers can tell which
            // kind occurred.
            throw new RegistrationException(e);
        } catch (RemoteException e) {
            throw new RegistrationException(e);
        } catch (MJSException e) {
            throw new RegistrationException(e);
        }
    }

    private CredentialConsumerFactory createCredentialConsumerFactory() {
        // A preset password skips prompting entirely. fGraphical matters only when no password is
        // set.
        if (fAdminPassword != null) {
            return new AutomatedAdminConsumerFactory(fAdminPassword);
        }
        else {
            return new AdminCredentialConsumerFactory(fGraphical, null);
        }
    }

    private void setAdminPasswordFromEnvironment() {
        // Pre-set the admin password if one is given in the environment.
        final String adminPasswordFromEnv = System.getenv("MDCEQE_JOBMANAGER_ADMIN_PASSWORD");
        // An empty value is treated the same as an unset variable.
        if ((adminPasswordFromEnv != null) && (!adminPasswordFromEnv.isEmpty())) {
            fAdminPassword = adminPasswordFromEnv.toCharArray();
        }
    }

    /**
     * This class will be thrown if we cannot add the requested Admin User.
     */
    public static final class RegistrationException extends Exception {
        /**
         * Package-private, so only this package can raise it.
         */
        RegistrationException(final Throwable cause) {
            super(cause);
        }
    }

}
