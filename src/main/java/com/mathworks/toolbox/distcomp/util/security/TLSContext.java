/*
 * Supplies an SSLContext that behaves like a standard TLSv1.2 context but limits every engine,
 * socket and server socket it hands out to the TLSv1.2 protocol. getInstance wraps an underlying
 * TLSv1.2 context in a private SSLContextSpi that forwards initialization, parameters and session
 * contexts to it. The engine methods and two lazily created factory wrappers call
 * setEnabledProtocols on each object the underlying context produces. Callers still have to call
 * init on the returned context before creating sockets or engines, as with any SSLContext.
 */
package com.mathworks.toolbox.distcomp.util.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * An SSLContext that forces the use of TLSv1.2.
 */
public final class TLSContext extends SSLContext {
    private static final String TLSV12 = "TLSv1.2";

    /**
     * Create a new TLSContext as described in
     * {@link SSLContext#getInstance(String)}
     */
    public static SSLContext getInstance() throws NoSuchAlgorithmException {
        // The underlying context is created first because the wrapper constructor reads its
        // provider and protocol; NoSuchAlgorithmException propagates if no provider offers
        // TLSv1.2.
        return new TLSContext(new TLSContextSpi(SSLContext.getInstance(TLSV12)));
    }

    private TLSContext(TLSContextSpi spi) {
        // Reporting the underlying provider and protocol makes getProvider and getProtocol on the
        // returned context match a plain TLSv1.2 context.
        super(spi, spi.getProvider(), spi.getProtocol());
    }

    private static final class TLSContextSpi extends SSLContextSpi {
        /**
         * All real TLS work is delegated to this context, which engineInit initializes.
         */
        private final SSLContext fSSLContext;
        /**
         * Both factory wrappers start null and are built on first request, then reused for the
         * life of the context.
         */
        private SSLSocketFactory fSSLSocketFactory = null;
        private SSLServerSocketFactory fSSLServerSocketFactory = null;

        TLSContextSpi(SSLContext tmpSSLContext) {
            fSSLContext = tmpSSLContext;
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            SSLEngine engine = fSSLContext.createSSLEngine();
            // The enabled list is replaced outright, so any other protocol the underlying context
            // would enable by default is switched off for this engine.
            engine.setEnabledProtocols(new String[] {TLSV12});
            return engine;
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String peer, int port) {
            SSLEngine engine = fSSLContext.createSSLEngine(peer, port);
            engine.setEnabledProtocols(new String[] {TLSV12});
            return engine;
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            // Session contexts, default parameters and supported parameters are passed through
            // unchanged; only engines and sockets made here carry the TLSv1.2 restriction.
            return fSSLContext.getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return fSSLContext.getDefaultSSLParameters();
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return fSSLContext.getServerSessionContext();
        }

        @Override
        protected synchronized SSLServerSocketFactory engineGetServerSocketFactory() {
            // Creating the wrapper calls the underlying getServerSocketFactory, which throws
            // IllegalStateException before init; the field then stays null, so a later call after
            // init succeeds. synchronized keeps concurrent first calls from building two wrappers.
            if (fSSLServerSocketFactory == null) {
                fSSLServerSocketFactory = new TLSServerSocketFactory(fSSLContext);
            }
            return fSSLServerSocketFactory;
        }

        @Override
        protected synchronized SSLSocketFactory engineGetSocketFactory() {
            if (fSSLSocketFactory == null) {
                fSSLSocketFactory = new TLSSocketFactory(fSSLContext);
            }
            return fSSLSocketFactory;
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return fSSLContext.getSupportedSSLParameters();
        }

        @Override
        protected synchronized void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom secureRandom) throws KeyManagementException {
            // SSLContext.init on the outer context arrives here and initializes the underlying
            // context, which every other method relies on.
            fSSLContext.init(keyManagers, trustManagers, secureRandom);
        }

        private Provider getProvider() {
            return fSSLContext.getProvider();
        }

        private String getProtocol() {
            return fSSLContext.getProtocol();
        }

        /**
         * Each createSocket overload delegates to the underlying factory and passes the result
         * through restrictProtocols, so no socket is returned unrestricted.
         */
        private static final class TLSSocketFactory extends SSLSocketFactory {
            private final SSLSocketFactory fSSLSocketFactory;

            TLSSocketFactory(SSLContext sslContext) {
                fSSLSocketFactory = sslContext.getSocketFactory();
            }

            @Override
            public Socket createSocket() throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket());
            }

            @Override
            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                // Layers TLS over the existing socket s; autoClose decides whether closing the TLS
                // socket also closes s.
                return restrictProtocols(fSSLSocketFactory.createSocket(s, host, port, autoClose));
            }

            @Override
            public Socket createSocket(InetAddress address, int port) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(address, port));
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(address, port, localAddress, localPort));
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(host, port));
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(host, port, localHost, localPort));
            }

            @Override
            public String[] getDefaultCipherSuites() {
                return fSSLSocketFactory.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return fSSLSocketFactory.getSupportedCipherSuites();
            }

            private SSLSocket restrictProtocols(Socket socket) {
                // Assertions only run when enabled with -ea; without them, a socket that is not an
                // SSLSocket fails at the cast below with ClassCastException.
                assert socket instanceof SSLSocket : "An SSLSocketFactory has made a Socket that is not an SSLSocket";
                SSLSocket sslSocket = (SSLSocket) socket;
                // Freshly created sockets have not yet handshaken, so the restriction applies from
                // their first handshake.
                sslSocket.setEnabledProtocols(new String[] {TLSV12});
                return sslSocket;
            }
        }

        /**
         * Server-side counterpart of TLSSocketFactory: every createServerSocket overload is
         * restricted in the same way before it is returned.
         */
        private static final class TLSServerSocketFactory extends SSLServerSocketFactory {
            private final SSLServerSocketFactory fSSLServerSocketFactory;

            TLSServerSocketFactory(SSLContext sslContext) {
                fSSLServerSocketFactory = sslContext.getServerSocketFactory();
            }

            @Override
            public ServerSocket createServerSocket() throws IOException {
                return restrictProtocols(fSSLServerSocketFactory.createServerSocket());
            }

            @Override
            public ServerSocket createServerSocket(int port)
                    throws IOException {
                return restrictProtocols(fSSLServerSocketFactory
                        .createServerSocket(port));
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog)
                    throws IOException {
                return restrictProtocols(fSSLServerSocketFactory
                        .createServerSocket(port, backlog));
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog,
                                                   InetAddress ifAddress)
                    throws IOException {
                return restrictProtocols(fSSLServerSocketFactory
                        .createServerSocket(port, backlog, ifAddress));
            }

            @Override
            public String[] getDefaultCipherSuites() {
                return fSSLServerSocketFactory.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return fSSLServerSocketFactory.getSupportedCipherSuites();
            }

            private SSLServerSocket restrictProtocols(ServerSocket socket) {
                assert socket instanceof SSLServerSocket : "An SSLServerSocketFactory has made a " +
                        "ServerSocket that is not an SSLServerSocket";
                SSLServerSocket sslServerSocket = (SSLServerSocket) socket;
                // Sockets returned by accept inherit this setting, so every accepted connection is
                // limited to TLSv1.2 as well.
                sslServerSocket.setEnabledProtocols(new String[] {TLSV12});
                return sslServerSocket;
            }
        }
    }
}
