/*
 * Stand-in for a job manager service of the cluster (the service is not in this tree). It answers
 * its name, host and lookup URL; the communication tests reach it unless it is made unreachable,
 * when they fail as a lost connection would. Exported, it hands out the proxy that the lookup
 * service holds for it, through which clients in other processes call it. It keeps its users'
 * passwords in memory, asking the client's credential provider for them; its administrator's
 * credentials must carry a signature that verifies with the public key that its start published.
 * It keeps the level of the cluster's logs and the storage it was given.
 */
package host;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.NotAdminUserException;
import com.mathworks.toolbox.distcomp.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException;
import com.mathworks.toolbox.distcomp.auth.UserCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.cloud.GDSStorageFactory;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;

import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JobManagerStandIn implements JobManagerLocal, JobManagerService, LookupService.Service {
    private static final UserIdentity ADMIN = new UserIdentity("admin");

    private final Map<UserIdentity, char[]> passwords = new ConcurrentHashMap<>();
    private final String name;
    private final String lookupURL;
    private final boolean reachable;
    private volatile int clusterLogLevel;
    private Exporter exporter;

    public JobManagerStandIn(String name, String lookupURL, boolean reachable) {
        this.name = name;
        this.lookupURL = lookupURL;
        this.reachable = reachable;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHostName() {
        return "localhost";
    }

    @Override
    public String getLookupURL() {
        return lookupURL;
    }

    @Override
    public String[] getAllHostAddresses() {
        // Only the fixed loopback address is reported here, unlike a job manager on another host,
        // whose addresses are those of that host.
        return new String[] {"127.0.0.1"};
    }

    @Override
    public long getDataStoreMinLimit() {
        return 0;
    }

    @Override
    public void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException {
        if (!reachable) {
            throw new ConnectException("Connection refused to host: localhost");
        }
    }

    @Override
    public void testTwoWayDataStoreCommunication() throws RemoteException {
        testCommunicationWithClient(null);
    }

    @Override
    public void dispose() {
        System.out.println("disposed " + name);
    }

    @Override
    public int getClusterLogLevel() {
        return clusterLogLevel;
    }

    @Override
    public void setClusterLogLevel(int logLevel) {
        clusterLogLevel = logLevel;
    }

    @Override
    public void changeStorage(GDSStorageFactory storageFactory) {
        System.out.println("job manager " + name + " keeps its jobs in the " + storageFactory);
    }

    @Override
    public String toString() {
        return "job manager " + name + " at " + lookupURL;
    }

    /** Exports the job manager on its host name, any free port. @return the proxy to it */
    @Override
    public JobManagerProxy export() throws ExportException {
        exporter = new ExporterFactory(getHostName(), 0, false).createExporter();
        return new Proxy(name, lookupURL, (JobManagerService) exporter.export(this));
    }

    @Override
    public void unexport() {
        exporter.unexport(true);
    }

    @Override
    public boolean userExists(UserIdentity user) {
        return passwords.containsKey(user);
    }

    @Override
    public void addNewUser(UserIdentity user, CredentialProviderLocal token) throws AuthorisationFailedException, RemoteException {
        add(user, password(token.getCredentials(user, new CryptoModuleTrivialImpl())));
    }

    @Override
    public void addAdminUser(CredentialProviderLocal credentialProvider) throws AuthorisationFailedException, RemoteException {
        final TransferableCredentials credentials = credentialProvider.getCredentials(ADMIN, new CryptoModuleTrivialImpl());
        if (!(credentials instanceof SignedPlainCredentials)) {
            throw new NotAdminUserException(ADMIN, new IllegalArgumentException("unsigned credentials"));
        }
        try {
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(System.getProperty(SignatureModuleKeyPairImpl.PUBLIC_KEY_PROPERTY, ""))));
            new SignatureModuleKeyPairImpl().getVerifier().verify(((SignedPlainCredentials) credentials).getPassword(),
                ((SignedPlainCredentials) credentials).getSignature(), key);
        } catch (CryptoException | java.security.GeneralSecurityException e) {
            throw new NotAdminUserException(ADMIN, e);
        }
        add(ADMIN, password(credentials));
        System.out.println("job manager " + name + ": administrator " + ADMIN + " added");
    }

    @Override
    public void changeCredentialsOfExistingUser(UserIdentity user, CredentialProviderLocal oldCredentialProvider,
                                                CredentialProviderLocal newCredentialProvider) throws AuthorisationFailedException, RemoteException {
        final char[] old = password(oldCredentialProvider.getCredentials(user, new CryptoModuleTrivialImpl()));
        if (!Arrays.equals(old, passwords.get(user))) {
            throw new UnauthorisedUserException(user);
        }
        passwords.put(user, password(newCredentialProvider.getCredentials(user, new CryptoModuleTrivialImpl())));
    }

    @Override
    public UserIdentity getAdminUserIdentity() {
        return ADMIN;
    }

    private void add(UserIdentity user, char[] password) throws UserCreationException {
        if (passwords.putIfAbsent(user, password) != null) {
            throw new UserCreationException(user);
        }
    }

    private static char[] password(TransferableCredentials credentials) {
        return ((PlainCredentials) credentials).getPassword().get().clone();
    }

    /** The job manager as its clients find it in the lookup service: the names are held here. */
    private static final class Proxy implements JobManagerProxy, PasswordHandlerRemote {
        private static final long serialVersionUID = 1L;

        private final String name;
        private final String lookupURL;
        private final JobManagerService service;

        Proxy(String name, String lookupURL, JobManagerService service) {
            this.name = name;
            this.lookupURL = lookupURL;
            this.service = service;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getHostName() {
            return "localhost";
        }

        @Override
        public String getLookupURL() {
            return lookupURL;
        }

        @Override
        public String[] getAllHostAddresses() {
            return new String[] {"127.0.0.1"};
        }

        @Override
        public long getDataStoreMinLimit() {
            return 0;
        }

        @Override
        public void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException {
            service.testCommunicationWithClient(testInfo);
        }

        @Override
        public void testTwoWayDataStoreCommunication() throws RemoteException {
            service.testTwoWayDataStoreCommunication();
        }

        @Override
        public void dispose() {
            // the reference to the job manager is all that this client holds
        }

        @Override
        public int getClusterLogLevel() throws RemoteException {
            return service.getClusterLogLevel();
        }

        @Override
        public void setClusterLogLevel(int logLevel) throws RemoteException {
            service.setClusterLogLevel(logLevel);
        }

        @Override
        public void changeStorage(GDSStorageFactory storageFactory) throws RemoteException {
            service.changeStorage(storageFactory);
        }

        @Override
        public boolean userExists(UserIdentity user) throws RemoteException, CredentialStorageException {
            return service.userExists(user);
        }

        @Override
        public void addNewUser(UserIdentity user, CredentialProviderLocal token)
                throws AuthorisationFailedException, RemoteException, CredentialStorageException {
            service.addNewUser(user, token);
        }

        @Override
        public void addAdminUser(CredentialProviderLocal credentialProvider)
                throws AuthorisationFailedException, RemoteException, CredentialStorageException {
            service.addAdminUser(credentialProvider);
        }

        @Override
        public void changeCredentialsOfExistingUser(UserIdentity user, CredentialProviderLocal oldCredentialProvider,
                                                    CredentialProviderLocal newCredentialProvider)
                throws AuthorisationFailedException, RemoteException, CredentialStorageException {
            service.changeCredentialsOfExistingUser(user, oldCredentialProvider, newCredentialProvider);
        }

        @Override
        public UserIdentity getAdminUserIdentity() throws RemoteException {
            return service.getAdminUserIdentity();
        }

        @Override
        public String toString() {
            return "job manager " + name + " at " + lookupURL;
        }
    }
}

/**
 * The calls that a job manager's proxy makes to it from other processes (Java RMI calls only the
 * methods that a remote interface declares).
 */
interface JobManagerService extends Remote, PasswordHandlerRemote {
    @Override
    boolean userExists(UserIdentity user) throws RemoteException, CredentialStorageException;

    @Override
    void addNewUser(UserIdentity user, CredentialProviderLocal token) throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    @Override
    void addAdminUser(CredentialProviderLocal credentialProvider) throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    @Override
    void changeCredentialsOfExistingUser(UserIdentity user, CredentialProviderLocal oldCredentialProvider,
                                         CredentialProviderLocal newCredentialProvider)
        throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    @Override
    UserIdentity getAdminUserIdentity() throws RemoteException;

    void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException;

    void testTwoWayDataStoreCommunication() throws RemoteException;

    int getClusterLogLevel() throws RemoteException;

    void setClusterLogLevel(int logLevel) throws RemoteException;

    void changeStorage(GDSStorageFactory storageFactory) throws RemoteException;
}
