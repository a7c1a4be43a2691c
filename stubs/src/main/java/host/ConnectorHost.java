/*
 * Stand-in for the host's side of the connector: what MATLAB's connector functions do to set up
 * and start the embedded web server (WebServerConfig, then JettyWebServer.refresh), and a browser
 * that sends requests to it on loopback (pages, JSON messages, Comet messages) and shows what
 * comes back. Used by host.Launcher's connector jobs.
 */
package host;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.JettyWebServer;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging.EmbeddedLogManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.server.RMISocketFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.ajax.JSON;

public final class ConnectorHost {

    private ConnectorHost() {
    }

    /** A reply: its status, headers of interest and body. */
    public static final class Reply {
        public final int status;
        public final String cacheControl;
        public final String body;

        Reply(final int status, final String cacheControl, final String body) {
            this.status = status;
            this.cacheControl = cacheControl;
            this.body = body;
        }

        @Override
        public String toString() {
            return status + (cacheControl != null ? " (Cache-Control: " + cacheControl + ")" : "") + (body.isEmpty() ? "" : " " + body.trim());
        }
    }

    /**
     * Sets up the web server's logging (log.properties), then starts the web server on the
     * loopback address from the given port up with the connector web application of
     * matlabroot/java/webapps; returns the port it listens on.
     */
    public static int start(final int port) throws Exception {
        // The browser keeps its session cookie between requests.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        EmbeddedLogManager.configureLogging();
        WebServerConfig.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        WebServerConfig.setPort(port);
        WebServerConfig.setDeployDir(new File(Matlab.matlabRoot(), "java/webapps").getPath());
        WebServerConfig.setAppNames(new String[]{"connector"});
        if (!JettyWebServer.refresh(true)) {
            throw new IllegalStateException("The web server did not start");
        }
        return WebServerConfig.getHTTPPort();
    }

    public static void stop() throws Exception {
        JettyWebServer.stop();
    }

    public static Reply get(final String url) throws IOException {
        return request("GET", url, null, null);
    }

    public static Reply post(final String url, final String contentType, final String body) throws IOException {
        return request("POST", url, contentType, body);
    }

    /**
     * The status of a page asked for on loopback by a browser that was sent to this machine under
     * another host name (the request's Host header).
     */
    public static int status(final int port, final String path, final String hostName) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: " + hostName + ":" + port + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            final String statusLine = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.US_ASCII)).readLine();
            return Integer.parseInt(statusLine.split(" ")[1]);
        }
    }

    /**
     * A browser's Comet client (CometD's client, long polling) on the connector's Bayeux server at
     * /messageservice/async: subscribes to a channel and publishes the JSON data on another, in
     * one batch; returns what arrives on the subscribed channel within the time given.
     */
    public static List<String> comet(final int port, final String subscribed, final String published, final String json,
                                     final long millis) throws Exception {
        final HttpClient http = new HttpClient();
        http.start();
        final BayeuxClient client = new BayeuxClient("http://localhost:" + port + "/messageservice/async",
                LongPollingTransport.create(null, http));
        final List<String> received = new CopyOnWriteArrayList<String>();
        try {
            client.handshake();
            if (!client.waitFor(10000, BayeuxClient.State.CONNECTED)) {
                throw new IllegalStateException("No Comet connection");
            }
            client.batch(() -> {
                client.getChannel(subscribed).subscribe((channel, message) ->
                        received.add(channel.getId() + ": " + JSON.toString(message.getData())));
                client.getChannel(published).publish(JSON.parse(json));
            });
            Thread.sleep(millis);
        } finally {
            client.disconnect(5000);
            http.stop();
        }
        return received;
    }

    /** A free port on the loopback address, to start from. */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static Reply request(final String method, final String url, final String contentType, final String body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return reply(connection);
    }

    private static Reply reply(final HttpURLConnection connection) throws IOException {
        final int status = connection.getResponseCode();
        final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        // Error pages are left out, except a JSON fault.
        final String type = connection.getContentType();
        return new Reply(status, connection.getHeaderField("Cache-Control"),
                status < 400 || (type != null && type.contains("json")) ? bytes.toString(StandardCharsets.UTF_8) : "");
    }

    /**
     * RMI registries and remote objects made from now on listen on the loopback address only.
     */
    public static void rmiOnLoopback() throws IOException {
        if (RMISocketFactory.getSocketFactory() == null) {
            RMISocketFactory.setSocketFactory(new RMISocketFactory() {
                @Override
                public Socket createSocket(final String host, final int port) throws IOException {
                    return new Socket(host, port);
                }

                @Override
                public ServerSocket createServerSocket(final int port) throws IOException {
                    return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                }
            });
        }
    }
}
