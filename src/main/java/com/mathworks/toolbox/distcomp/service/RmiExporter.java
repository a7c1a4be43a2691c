/*
 * Exports one remote object over RMI through a single socket factory that serves as both the
 * server and the client factory, so the stub sent to callers carries the host name and the secure
 * setting with it. export is refused while an object is exported; after a successful unexport
 * another object can be exported. When port 0 is asked for, createServerSocket records the port
 * RMI got in a static map keyed by the factory's field values, and getPort reads it back from
 * there.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Exports one remote object over Java RMI on a host name and port (0: any free port), over SSL
 * when secure: the service's side with the cluster's shared secret, its callers trusting the
 * certificates of their client certificate store. Its callers connect to that host name whatever
 * address the host has elsewhere.
 */
final class RmiExporter implements net.jini.export.Exporter {

    /**
     * Its fPort is both the port passed to exportObject and part of the factory's equality.
     */
    private final SocketFactory fSocketFactory;
    /**
     * The implementation that was exported, not its stub; null while nothing is exported, which is
     * what lets export run.
     */
    private Remote fExported;

    RmiExporter(final String hostName, final int port, final boolean secure) {
        fSocketFactory = new SocketFactory(hostName, port, secure);
    }

    @Override
    public synchronized Remote export(final Remote impl) throws ExportException {
        // Refused rather than exporting a second object, since unexport can only let go of the one
        // held here.
        if (fExported != null) {
            throw new IllegalStateException("This exporter has already exported an object");
        }
        try {
            // The same factory is given as client and server factory; RMI serializes the client
            // one into the stub, so callers dial fHostName.
            final Remote stub = UnicastRemoteObject.exportObject(impl, fSocketFactory.fPort, fSocketFactory, fSocketFactory);
            fExported = impl;
            return stub;
        } catch (ExportException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw new ExportException("Could not export " + impl, e);
        }
    }

    @Override
    public synchronized boolean unexport(final boolean force) {
        // Nothing exported counts as done.
        if (fExported == null) {
            return true;
        }
        try {
            // With force false, RMI declines while calls are in progress and returns false;
            // fExported is then kept so unexport can be tried again.
            final boolean unexported = UnicastRemoteObject.unexportObject(fExported, force);
            if (unexported) {
                fExported = null;
            }
            return unexported;
        } catch (NoSuchObjectException e) {
            fExported = null;
            return true;
        }
    }

    /** @return the port the object takes calls on: the one asked for, or the free one it got */
    int getPort() {
        // A fixed port is known without asking.
        if (fSocketFactory.fPort != 0) {
            return fSocketFactory.fPort;
        }
        // Looked up by factory value, so every exporter with the same host name, port 0 and
        // security sees the port last bound by any of them; 0 until a server socket has been made.
        final Integer bound = SocketFactory.BOUND_PORTS.get(fSocketFactory);
        return bound == null ? 0 : bound;
    }

    boolean isSecure() {
        return fSocketFactory.fSecure;
    }

    /**
     * Makes the server's socket on the host name and its callers' sockets to it. RMI shares one
     * server socket among the objects exported with equal factories; the port it got is kept.
     */
    private static final class SocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Shared by all exporters in this process; being static, it is not serialized into stubs.
         */
        private static final Map<SocketFactory, Integer> BOUND_PORTS = new ConcurrentHashMap<>();

        private final String fHostName;
        private final int fPort;
        private final boolean fSecure;

        SocketFactory(final String hostName, final int port, final boolean secure) {
            fHostName = hostName;
            fPort = port;
            fSecure = secure;
        }

        @Override
        public Socket createSocket(final String host, final int port) throws IOException {
            // The host RMI passes is ignored: callers always dial fHostName, at the port RMI
            // passes. Secure sockets come from an SSL context built from the client certificate
            // store on each call.
            return fSecure ? ClientCertificateStore.getInstance().createSSLContext().getSocketFactory().createSocket(fHostName, port)
                           : new Socket(fHostName, port);
        }

        @Override
        public ServerSocket createServerSocket(final int port) throws IOException {
            // Binds on the address the host name resolves to, not on all interfaces; 50 is the
            // connection backlog.
            final InetAddress address = InetAddress.getByName(fHostName);
            final ServerSocket socket = fSecure
                ? SharedSecret.getInstance().createServerSSLContext().getServerSocketFactory().createServerSocket(port, 50, address)
                : new ServerSocket(port, 50, address);
            // Records the port actually bound, which differs from the one asked for when that was
            // 0.
            BOUND_PORTS.put(this, socket.getLocalPort());
            return socket;
        }

        @Override
        public boolean equals(final Object other) {
            // Equality on all three fields lets exporters configured alike share a server socket
            // and a BOUND_PORTS entry.
            return other instanceof SocketFactory && ((SocketFactory) other).fHostName.equals(fHostName)
                && ((SocketFactory) other).fPort == fPort && ((SocketFactory) other).fSecure == fSecure;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fHostName, fPort, fSecure);
        }
    }
}
