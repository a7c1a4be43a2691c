/*
 * Starts the connector's embedded web server once for the class on a free port, with a temporary
 * static folder mapped at /static, then asks it on loopback about static files, the JSON and
 * pairing-key message servlets, the chaos, session nonce and host-name filters, comet channels,
 * the feval servlet, add-ons and the mobile proxy. All tests share the running server and the
 * static WebServerConfig settings, so the tests that switch a filter, nonce or forwarding setting
 * put it back in a finally block.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.connector.servlet.AddOnsServlet;
import com.mathworks.matlabserver.connectorcommon.util.PairingKeyHelper;
import com.mathworks.matlabserver.connectorcommon.util.UrlHelper;
import com.mathworks.matlabserver.webappcommon.utils.NetworkChaosFilter;

import host.ConnectorHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connector's web server as the connector jobs start it (host.ConnectorHost), asked on loopback.
 */
public class ConnectorWebServerTest {

    /**
     * As a class rule the folder lives for the whole class, so the files written in start stay
     * until after stop.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static String base;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        File root = folder.newFolder("static");
        Files.write(new File(root, "index.html").toPath(), "<h1>hello</h1>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "notes.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        // The mapping is added before ConnectorHost.start so the server starts with it.
        WebServerConfig.addWebAppMapping("/static", root.getPath());
        // The port start returns is the one base and the later tests use.
        port = ConnectorHost.start(ConnectorHost.freePort());
        base = "http://localhost:" + port;
    }

    @AfterClass
    public static void stop() throws Exception {
        ConnectorHost.stop();
        assertTrue(!JettyWebServer.isRunning());
    }

    @Test
    public void webServerServesStaticRootsWithWhiteListedExtensionsOnly() throws Exception {
        assertEquals("200 <h1>hello</h1>", ConnectorHost.get(base + "/static/index.html").toString());
        // notes.txt exists but is refused like a missing file, because its extension is not among
        // those served.
        assertEquals(404, ConnectorHost.get(base + "/static/notes.txt").status);
        assertEquals(404, ConnectorHost.get(base + "/static/missing.html").status);
    }

    @Test
    public void aConfigFileWithoutANumericPortLeavesThePort() throws Exception {
        // The port is read first; a config without a port element and one with a non-numeric port
        // must both leave it unchanged.
        int httpPort = WebServerConfig.getHTTPPort();
        for (String config : new String[]{"<config/>", "<config><port>http</port></config>"}) {
            File file = folder.newFile();
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
            WebServerConfigXMLReader.loadFromXML(file.getPath());
            assertEquals(httpPort, WebServerConfig.getHTTPPort());
        }
    }

    @Test
    public void jsonServletAnswersWithTheRequestsUuidAndMessages() throws Exception {
        ConnectorHost.Reply reply = ConnectorHost.post(base + "/messageservice/json", "application/json",
                "{\"uuid\":\"r1\",\"messages\":{\"ClientTypeRequestMessage\":[{\"uuid\":\"m1\",\"properties\":{\"type\":\"jsd\"}}]}}");
        assertEquals(200, reply.status);
        // (?s) lets .* span the line breaks of the pretty-printed reply; the pattern's order
        // checks that the request uuid, message type, properties and a null fault are all echoed.
        assertTrue(reply.body, reply.body.matches("(?s).*\"uuid\": \"r1\".*\"ClientTypeRequestMessage\".*\"type\": \"jsd\".*\"fault\": null.*"));
    }

    @Test
    public void jsonServletAnswersAPayloadWithoutMessagesWithAFault() throws Exception {
        ConnectorHost.Reply reply = ConnectorHost.post(base + "/messageservice/json", "application/json", "{\"uuid\":\"r2\"}");
        assertEquals(200, reply.status);
        // A payload without messages still gets HTTP 200; the failure is reported inside the body
        // as a fault code.
        assertTrue(reply.body, reply.body.contains("\"faultCode\": \"Request.InvalidMessage\""));
    }

    @Test
    public void pairingKeyServletDecodesWithTheKeyAndRefusesAnotherKey() throws Exception {
        String json = "{\"uuid\":\"p1\",\"messages\":{}}";
        WebServerConfig.setPairingKey("key123");
        PairingKeyHelper helper = new PairingKeyHelper();
        // The body is encoded with the current pairing key, and the reply has to be decoded by the
        // helper before it can be read.
        ConnectorHost.Reply reply = ConnectorHost.post(base + "/messageservice/json/pairingkey", "application/json", helper.encode(json));
        assertEquals(200, reply.status);
        assertTrue(helper.decode(reply.body).contains("\"uuid\": \"p1\""));

        // A request encoded while another key is set and sent after key123 is restored must be
        // refused with 403.
        WebServerConfig.setPairingKey("other99");
        String otherKeysRequest = new PairingKeyHelper().encode(json);
        WebServerConfig.setPairingKey("key123");
        assertEquals(403, ConnectorHost.post(base + "/messageservice/json/pairingkey", "application/json", otherKeysRequest).status);
    }

    @Test
    public void filtersFailByChanceRefuseWithoutNonceAndForward() throws Exception {
        // With an error rate of 1 and 503 as the only possible code, the first request is expected
        // to fail with 503.
        NetworkChaosFilter.setErrorRate(1);
        NetworkChaosFilter.setPossibleErrorCodes(new int[]{503});
        NetworkChaosFilter.setEnabled(true);
        try {
            assertEquals(503, ConnectorHost.get(base + "/messageservice/json").status);
        } finally {
            NetworkChaosFilter.setEnabled(false);
        }

        WebServerConfig.setEnableSessionNonce(true);
        try {
            String json = "{\"uuid\":\"n1\",\"messages\":{}}";
            // A new session (no cookie yet is sent for 127.0.0.1) without a nonce is refused.
            assertEquals(403, ConnectorHost.post("http://127.0.0.1:" + port + "/messageservice/json", "application/json", json).status);
            // getUrl with true adds a fresh snc nonce; the GET with it is accepted, and the later
            // POST to localhost without a nonce is then accepted on the session that GET began.
            String url = UrlHelper.getUrl("/messageservice/json", true);
            assertTrue(url, url.contains("?snc="));
            assertEquals(200, ConnectorHost.get(url).status);
            assertEquals(200, ConnectorHost.post(base + "/messageservice/json", "application/json", json).status);
        } finally {
            WebServerConfig.setEnableSessionNonce(false);
        }

        assertEquals("200 <h1>hello</h1>", ConnectorHost.get(base + "/toolbox/index.html").toString());
        assertEquals(404, ConnectorHost.get(base + "/toolbox/missing.html").status);
        assertEquals(404, ConnectorHost.get(base + "/toolbox/notes.txt").status);
        // A page of this machine asked for under another host name (as after a DNS rebinding) is not found.
        assertEquals(404, ConnectorHost.status(port, "/toolbox/index.html", "example.org"));
    }

    @Test
    public void cometMessagesOnMatlabChannelsReachTheMessageServiceAndItsAnswersComeBack() throws Exception {
        // Subscribes to /matlab/echo and publishes to /matlab/echo/demo; exactly one reply is
        // expected, carrying the echo server's field and the sent text.
        List<String> received = ConnectorHost.comet(port, "/matlab/echo", "/matlab/echo/demo", "{\"text\":\"hello\"}", 2000);
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).matches("/matlab/echo: \\{.*\"serverField\":\"Echo Server\".*hello.*"));
        // Outside /matlab the connector does not hand the message on.
        assertEquals(0, ConnectorHost.comet(port, "/matlab/echo", "/echo/demo", "{\"text\":\"hello\"}", 1000).size());
    }

    @Test
    public void matlabServletHandsTheRequestToMatlabOrTheNativeBridge() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream engine = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer so the line printed when the request goes to
        // MATLAB can be checked; the real stream is restored in finally.
        System.setOut(new PrintStream(engine, true));
        // With forwarding off the feval request goes to MATLAB rather than to the native bridge.
        WebServerConfig.setFevalRequestForwarding(false);
        try {
            assertEquals(200, ConnectorHost.get(base + "/matlab/feval/disp?arguments=%5B1%5D").status);
        } finally {
            WebServerConfig.setFevalRequestForwarding(true);
            System.setOut(console);
        }
        assertTrue(engine.toString(), engine.toString().contains("[engine] mls.internal.matlabService[(GET /matlab/feval/disp?arguments=%5B1%5D)"));
        // Without the native bridge's library the forwarded request is left as it is.
        ConnectorHost.Reply forwarded = ConnectorHost.get(base + "/matlab/feval/disp");
        assertEquals(200, forwarded.status);
        assertEquals("", forwarded.body);
    }

    @Test
    public void anEvalRequestGoesThroughTheMessageServicesToTheWorker() throws Exception {
        ConnectorHost.Reply reply = ConnectorHost.post(base + "/messageservice/json", "application/json",
                "{\"uuid\":\"e1\",\"messages\":{\"EvalRequestMessage\":[{\"uuid\":\"m1\",\"mcode\":\"x = 1\"}]}}");
        assertEquals(200, reply.status);
        // The reply has an EvalResponseMessage for m1 and no EvalRequestMessage, so the request
        // was consumed on its way to the worker.
        assertTrue(reply.body, reply.body.matches("(?s).*\"EvalResponseMessage\".*\"uuid\": \"m1\".*"));
        assertTrue(reply.body, !reply.body.contains("EvalRequestMessage"));
    }

    @Test
    public void addOnsServletServesRegisteredFoldersOnly() throws Exception {
        File addon = folder.newFolder("addon");
        Files.write(new File(addon, "a.js").toPath(), "var a = 1;".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(addon, "index.html").toPath(), "<p>addon</p>".getBytes(StandardCharsets.UTF_8));
        AddOnsServlet.addToPathForSessionOnly("myaddon", addon.getPath(), true);

        // Served add-on scripts carry a 30-day max-age: 30 × 86400 seconds = 2592000.
        assertEquals("200 (Cache-Control: max-age=2592000) var a = 1;", ConnectorHost.get(base + "/addons/myaddon/a.js").toString());
        // Asking for the folder itself returns its index.html.
        assertEquals("<p>addon</p>", ConnectorHost.get(base + "/addons/myaddon/").body);
        assertEquals(404, ConnectorHost.get(base + "/addons/myaddon/missing.js").status);
        assertEquals(404, ConnectorHost.get(base + "/addons/myaddon/a.txt").status);
    }

    @Test
    public void mobileProxyForwardsToTheWebServerAndKeepsItsPort() throws Exception {
        int proxyPort = ConnectorHost.freePort();
        // refresh starts the proxy on proxyPort in front of the web server's port and reports
        // true.
        assertTrue(MobileProxyServer.refresh(proxyPort, port));
        try {
            assertEquals("200 <h1>hello</h1>", ConnectorHost.get("http://localhost:" + proxyPort + "/static/index.html").toString());
            try {
                // While the proxy runs, a refresh on another port must throw with a message naming
                // the port in use.
                MobileProxyServer.refresh(proxyPort + 1, port);
                throw new AssertionError("a refresh on another port is refused");
            } catch (Exception e) {
                assertEquals("Server has been started on a different port:" + proxyPort, e.getMessage());
            }
        } finally {
            // stop is asserted in finally, so the proxy is shut down and checked even when an
            // assertion above fails.
            assertTrue(MobileProxyServer.stop());
        }
    }
}
