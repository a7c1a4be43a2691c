package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * Class which wraps around an actual invocation when we need to prompt
 * for a brand new admin user
 */
public abstract class InvocationNewAdminUser extends AbstractInvocationWithAuth<Object> {

    /**
     * Signs each admin password before it goes into the provider store sent to the server.
     */
    private SignatureModule.Signer fSigner;

    /**
     * Construct this object with default arguments
     * 
     * @param signer used to sign credentials supplied to the server
     */ 
    public InvocationNewAdminUser(UserIdentity userIdentity, SignatureModule.Signer signer) {
        super(userIdentity);
        fSigner = signer;
    }

    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credentialSource, 
                                 RemoteAuthorisationModule authModule)
        throws AuthorisationFailedException, RemoteException, MJSException {

        // Prepare to pass the credentials to the server
        CredentialProviderImpl credentialsProvider = makeCredentialProvider();
        // Set before the first invoke() so every attempt uses this provider's proxy.
        setCredentialProvider(credentialsProvider.getProxy());

        // The value of this return will not matter until the method finally block
        NewPasswordReturn pwdRet = null;
        try {
            // Any AuthorisationFailedException leads to a new prompt, so the loop ends only on
            // success or when invoke(), the prompt or the signing throws something else.
            while (true) {
                try {
                    return invoke();
                } catch (AuthorisationFailedException afe) {
                    // Prompt for the admin password, sign it and try again
                    pwdRet = authModule.promptForNewPassword(getUserIdentity());
                    // The signed wrapper is what the server receives. Plain credentials never
                    // enter the provider store directly.
                    SignedPlainCredentials signedCredentials = SignedPlainCredentials.create(pwdRet.getNewCredentials(), fSigner);
                    credentialsProvider.getCredentialStore().putCredentials(signedCredentials);
                }
            }
        } finally {
            // Nothing is written to credentialSource here because no token comes back. The only
            // cleanup is erasing the entered password.
            if (pwdRet != null) {
                // No authentication tokens returned
                // Scrub the in-memory credentials
                pwdRet.getNewCredentials().erase();
            }
            // Unexported on every exit path, including when a prompt or signing throws.
            credentialsProvider.unexport();
        }
    }
}
