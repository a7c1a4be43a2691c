/*
 * Stand-in for the WebDAV file store that the worker's WebDAV file service talks to (the product's
 * file servers are not here): a WebDAV server on loopback over a folder, with the DeltaV version
 * methods. PROPFIND, GET, PUT, MKCOL, MOVE and DELETE work on the folder's files; VERSION-CONTROL
 * puts a file under version control, CHECKIN keeps its content as the next version (served at
 * /.versions/<path>/<number>) and a REPORT lists the versions after the file itself.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public final class WebdavServer {
    private static final String VERSIONS = "/.versions";

    private final File fRoot;
    private final HttpServer fServer;
    /** The versions of each file under version control, by path, oldest first. */
    private final Map<String, List<Version>> fVersions = new ConcurrentHashMap<>();

    private static final class Version {
        final byte[] content;
        final Date date = new Date();

        Version(byte[] content) {
            this.content = content;
        }
    }

    public WebdavServer(File root) throws IOException {
        fRoot = root;
        fServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fServer.createContext("/", this::handle);
        fServer.start();
    }

    /** The server's address, e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        return "http://127.0.0.1:" + fServer.getAddress().getPort();
    }

    public void stop() {
        fServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(fRoot, path);
        byte[] content = exchange.getRequestBody().readAllBytes();
        switch (exchange.getRequestMethod()) {
            case "PROPFIND":
                if (!file.exists()) {
                    reply(exchange, 404, null);
                } else {
                    StringBuilder body = new StringBuilder(response(path, file));
                    // PROPFIND only ever lists the folder's direct children, even for a Depth of
                    // infinity or no Depth header. A WebDAV server, by contrast, either walks the
                    // whole tree for such a request or refuses it.
                    if (file.isDirectory() && !"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                        for (File child : children(file)) {
                            body.append(response(path.replaceAll("/$", "") + "/" + child.getName(), child));
                        }
                    }
                    multistatus(exchange, body);
                }
                break;
            case "REPORT":
                List<Version> versions = fVersions.get(path);
                if (versions == null) {
                    reply(exchange, 409, "not under version control");
                } else {
                    StringBuilder body = new StringBuilder(response(path, file));
                    for (int i = versions.size(); i >= 1; i--) {
                        body.append(versionResponse(path, i, versions.get(i - 1)));
                    }
                    multistatus(exchange, body);
                }
                break;
            case "GET":
                if (path.startsWith(VERSIONS + "/")) {
                    int slash = path.lastIndexOf('/');
                    List<Version> kept = fVersions.get(path.substring(VERSIONS.length(), slash));
                    int number = Integer.parseInt(path.substring(slash + 1));
                    if (kept == null || number < 1 || number > kept.size()) {
                        reply(exchange, 404, null);
                    } else {
                        send(exchange, 200, kept.get(number - 1).content);
                    }
                } else if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, null);
                }
                break;
            case "PUT":
                if (!file.getParentFile().isDirectory()) {
                    reply(exchange, 409, "no parent collection");
                } else {
                    boolean existed = file.exists();
                    Files.write(file.toPath(), content);
                    reply(exchange, existed ? 204 : 201, null);
                }
                break;
            case "MKCOL":
                reply(exchange, file.exists() ? 405 : file.getParentFile().isDirectory() && file.mkdir() ? 201 : 409, null);
                break;
            case "MOVE":
                File target = new File(fRoot, URI.create(exchange.getRequestHeaders().getFirst("Destination")).getPath());
                if (!file.exists()) {
                    reply(exchange, 404, null);
                } else if (target.exists()) {
                    // An existing destination always gives 412 here, whatever the Overwrite header
                    // says. In WebDAV the default Overwrite of T replaces the destination, and
                    // only Overwrite F gives 412.
                    reply(exchange, 412, "destination exists");
                } else {
                    reply(exchange, file.renameTo(target) ? 201 : 409, null);
                }
                break;
            case "DELETE":
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                    fVersions.keySet().removeIf(p -> p.equals(path) || p.startsWith(path + "/"));
                    reply(exchange, 204, null);
                } else {
                    reply(exchange, 404, null);
                }
                break;
            case "VERSION-CONTROL":
                fVersions.putIfAbsent(path, new ArrayList<>());
                reply(exchange, file.isFile() ? 200 : 404, null);
                break;
            case "CHECKOUT":
                // CHECKOUT only answers; no checked-out state is kept, so CHECKIN works without a
                // prior CHECKOUT and PUT still changes a checked-in file. In DeltaV, a
                // version-controlled resource must be checked out before its content may change or
                // be checked in.
                reply(exchange, fVersions.containsKey(path) ? 200 : 409, null);
                break;
            case "CHECKIN":
                List<Version> history = fVersions.get(path);
                if (history == null || !file.isFile()) {
                    reply(exchange, 409, "not under version control");
                } else {
                    history.add(new Version(Files.readAllBytes(file.toPath())));
                    exchange.getResponseHeaders().set("Location", getUrl() + VERSIONS + path + "/" + history.size());
                    reply(exchange, 201, null);
                }
                break;
            default:
                // Every other method, OPTIONS included, gets 405. A WebDAV server instead answers
                // OPTIONS with a DAV header naming its compliance classes.
                reply(exchange, 405, null);
        }
    }

    private static File[] children(File folder) {
        File[] children = folder.listFiles();
        return children == null ? new File[0] : children;
    }

    private String response(String path, File file) {
        return "<D:response><D:href>" + getUrl() + path.replace(" ", "%20") + "</D:href><D:propstat><D:prop>"
                + "<D:displayname>" + xml(file.getName()) + "</D:displayname>"
                + (file.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>"
                        : "<D:resourcetype/><D:getcontentlength>" + file.length() + "</D:getcontentlength>")
                + "<D:creationdate>" + format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date(file.lastModified())) + "</D:creationdate>"
                + "<D:getlastmodified>" + format("EEE, dd MMM yyyy HH:mm:ss z", new Date(file.lastModified())) + "</D:getlastmodified>"
                + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    private String versionResponse(String path, int number, Version version) {
        return "<D:response><D:href>" + getUrl() + VERSIONS + path.replace(" ", "%20") + "/" + number + "</D:href><D:propstat><D:prop>"
                + "<D:displayname>" + number + "</D:displayname>"
                + "<D:getlastmodified>" + format("EEE, dd MMM yyyy HH:mm:ss z", version.date) + "</D:getlastmodified>"
                + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void multistatus(HttpExchange exchange, CharSequence responses) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        send(exchange, 207, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><D:multistatus xmlns:D=\"DAV:\">" + responses
                + "</D:multistatus>").getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
