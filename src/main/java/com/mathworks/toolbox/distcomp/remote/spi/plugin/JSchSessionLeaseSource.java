/*
 * Hands out shared SSH sessions through the LeaseSource in INSTANCE. Its factory builds one
 * LeaseMonitor per host and parameter map, around a JSchSessionConnection, with a limit of 10
 * leases and 60 idle seconds. The monitor calls connect() and disconnect() on that connection.
 * connect() opens the session with createSession(), which logs in with the credential's identity
 * file or password. JSchTunneler calls createSession() directly to get a session of its own,
 * outside any lease.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialException;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredential;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.LeasableConnection;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitorFactory;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseSource;

/**
 * LeaseSource of the SSH sessions that the JSch protocols open their channels on: one session per
 * host and parameter map, shared by the commands run there and closed when it has been idle.
 */
public final class JSchSessionLeaseSource {

    /**
     * Shared by the JSch protocols, and by the callers that connect ahead of their commands.
     */
    public static final LeaseSource<JSchSessionConnection> INSTANCE =
        new LeaseSource<JSchSessionConnection>(new JSchSessionLeaseMonitorFactory());

    // Channels a server takes on one connection by default.
    private static final int LEASE_LIMIT = 10;

    // An unused session is closed after a minute.
    private static final int IDLE_SECONDS = 60;

    /**
     * Passed to Session.connect(int), which takes milliseconds, so a host that does not answer
     * fails after 30 seconds.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;

    /**
     * Only the static members are used; there are no instances.
     */
    private JSchSessionLeaseSource() {
    }

    /**
     * Each monitor starts with an unconnected JSchSessionConnection and takes LEASE_LIMIT and
     * IDLE_SECONDS as its limits.
     */
    private static final class JSchSessionLeaseMonitorFactory implements LeaseMonitorFactory<JSchSessionConnection> {
        @Override
        public LeaseMonitor<JSchSessionConnection> newLeaseMonitor(final String hostname, final ParameterMap parameterMap,
                                                                   final LeaseSource<JSchSessionConnection> source)
            throws DispatchException {
            return new LeaseMonitor<JSchSessionConnection>(new JSchSessionConnection(hostname, parameterMap), source,
                                                           hostname, parameterMap, LEASE_LIMIT, IDLE_SECONDS);
        }
    }

    /**
     * Opens an SSH session to the host as the user of the {@link SshParameter#SSH_CREDENTIAL}
     * credential, authenticating with its password or its identity file, on the
     * {@link SshParameter#PORT} port.
     *
     * @return the connected session.
     * @throws JSchException if the session cannot be connected.
     */
    static Session createSession(final String hostname, final ParameterMap parameters) throws JSchException {
        // The credential is taken as an identity-file credential when it is one; any other kind is
        // read as a password credential in the else branch.
        final Credential credential = parameters.get(SshParameter.SSH_CREDENTIAL);
        final ParameterMap credentialMap = credential.getParameterMap();
        final JSch jsch = new JSch();
        final Session session;
        if (credential instanceof IdentityFileCredential) {
            // The passphrase is optional: with none set, null goes to addIdentity for a key that
            // has no passphrase.
            final Password passphrase = credentialMap.get(IdentityFileCredentialDescription.PASSPHRASE);
            jsch.addIdentity(credentialMap.get(IdentityFileCredentialDescription.IDENTITY_FILE).getPath(),
                             passphrase == null ? null : passphrase.getPassword());
            // The user name comes from the credential's own map, and the port from the protocol
            // parameters.
            session = jsch.getSession(credentialMap.getOrSuggest(IdentityFileCredentialDescription.USERNAME), hostname,
                                      parameters.getOrSuggest(SshParameter.PORT));
        } else {
            session = jsch.getSession(credentialMap.getOrSuggest(PasswordCredentialDescription.USERNAME), hostname,
                                      parameters.getOrSuggest(SshParameter.PORT));
            // Password login: the password is set on the session before connect().
            session.setPassword(credentialMap.get(PasswordCredentialDescription.PASSWORD).getPassword());
        }
        // The hosts of a cluster are taken as they answer; no known-hosts file is kept.
        session.setConfig("StrictHostKeyChecking", "no");
        // Blocks until the session is connected or the timeout has passed. On failure the
        // JSchException propagates and no session is returned.
        session.connect(CONNECT_TIMEOUT_MILLIS);
        return session;
    }

    /**
     * An SSH session that a {@link LeaseMonitor} connects and disconnects.
     */
    public static final class JSchSessionConnection implements LeasableConnection {
        private final String fHostname;
        private final ParameterMap fParameters;
        /**
         * volatile because connect() sets it on one thread while getSession() and isConnected()
         * read it on others.
         */
        private volatile Session fSession;

        JSchSessionConnection(final String hostname, final ParameterMap parameters) {
            fHostname = hostname;
            fParameters = parameters;
        }

        @Override
        public void connect() throws DispatchException {
            try {
                // Each call opens a new session and stores it in fSession.
                fSession = createSession(fHostname, fParameters);
                Logger.LOGGER.fine(fHostname + " : SSH session connected");
            } catch (JSchException e) {
                // JSch tells a refused credential only by its message.
                if (e.getMessage() != null && e.getMessage().startsWith("Auth ")) {
                    // For example, a message that starts with "Auth " (the trailing space matters)
                    // becomes a credential error; any other message, or none at all, becomes a
                    // connection error.
                    throw new JSchCredentialException(fHostname, e);
                }
                throw new CouldNotConnectJSchSessionException(fHostname, e);
            }
        }

        @Override
        public boolean isConnected() {
            // False before the first successful connect() and after the session has dropped.
            return fSession != null && fSession.isConnected();
        }

        @Override
        public void disconnect() {
            // The null check covers a disconnect that comes before any connect() has succeeded.
            if (fSession != null) {
                fSession.disconnect();
            }
        }

        /**
         * @return the connected session.
         */
        public Session getSession() {
            // Null until connect() has succeeded.
            return fSession;
        }
    }

    /** Thrown when the SSH server refuses the credential. */
    private static final class JSchCredentialException extends CredentialException {
        /**
         * The host name is stored only for the messages below.
         */
        private final String fHostname;

        JSchCredentialException(final String hostname, final JSchException cause) {
            super(cause);
            fHostname = hostname;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Built on each call from the cause's message; the localized version uses the cause's
            // localized message.
            return new remote.SshCredentialRefused(fHostname, getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.SshCredentialRefused(fHostname, getCause().getLocalizedMessage());
        }
    }

    /** Thrown when no SSH session can be opened to the host. */
    private static final class CouldNotConnectJSchSessionException extends ProtocolDispatchException {
        private final String fHostname;

        CouldNotConnectJSchSessionException(final String hostname, final JSchException cause) {
            super(cause);
            fHostname = hostname;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Same pattern as the credential exception, with the message for a session that could
            // not be opened.
            return new remote.CouldNotConnectJSchSession(fHostname, getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotConnectJSchSession(fHostname, getCause().getLocalizedMessage());
        }
    }
}
