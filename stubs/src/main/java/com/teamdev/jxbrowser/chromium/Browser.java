/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): one browser. There is no Chromium and no script engine: it fetches a page itself
 * (file:, http(s):, data: and about:blank), keeps the history, the title and the HTML, finds text in
 * the page, keeps a zoom level, and tells its handlers and listeners as the engine does. Loading
 * happens on the calling thread. Its view shows the page through Swing's HTML support.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Browser {
    private static final Logger LOG = Logger.getLogger("com.teamdev.jxbrowser");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("<meta[^>]+charset\\s*=\\s*[\"']?([\\w.:\\-]+)", Pattern.CASE_INSENSITIVE);

    private final BrowserContext fContext;
    private final ProxyConfig fProxyConfig;
    private final List<LoadListener> fLoadListeners = new CopyOnWriteArrayList<LoadListener>();
    private final List<StatusListener> fStatusListeners = new CopyOnWriteArrayList<StatusListener>();
    private final List<TitleListener> fTitleListeners = new CopyOnWriteArrayList<TitleListener>();
    private final List<String> fHistory = new ArrayList<String>();
    private int fHistoryIndex;
    private LoadHandler fLoadHandler;
    private PopupHandler fPopupHandler;
    private PrintHandler fPrintHandler;
    private ContextMenuHandler fContextMenuHandler;
    private Supplier<String> fSelection = () -> "";
    private String fUrl = "about:blank";
    private String fHtml = "";
    private String fTitle = "about:blank";
    private double fZoomLevel;
    private boolean fDisposed;

    public Browser() {
        this(BrowserContext.defaultContext(), new DirectProxyConfig());
    }

    public Browser(BrowserContext context, ProxyConfig proxyConfig) {
        fContext = context;
        fProxyConfig = proxyConfig;
        fZoomLevel = context.getZoomService().getDefaultZoomLevel();
        fHistory.add(fUrl);
    }

    public BrowserContext getContext() {
        return fContext;
    }

    public void addLoadListener(LoadListener listener) {
        fLoadListeners.add(listener);
    }

    public void removeLoadListener(LoadListener listener) {
        fLoadListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        fStatusListeners.add(listener);
    }

    public void addTitleListener(TitleListener listener) {
        fTitleListeners.add(listener);
    }

    public void addRenderListener(RenderListener listener) {
        // No render process, so it is never told of one ending.
    }

    /**
     * The handler is dropped and never asked, unlike JxBrowser, which asks it for page dialogs
     * such as alerts and file choosers.
     */
    public void setDialogHandler(DialogHandler handler) {
    }

    public synchronized void setLoadHandler(LoadHandler handler) {
        fLoadHandler = handler;
    }

    public synchronized void setPopupHandler(PopupHandler handler) {
        fPopupHandler = handler;
    }

    public synchronized void setPrintHandler(PrintHandler handler) {
        fPrintHandler = handler;
    }

    public synchronized void setContextMenuHandler(ContextMenuHandler handler) {
        fContextMenuHandler = handler;
    }

    public void loadURL(String url) {
        // Returns only once the page has loaded or failed and every listener has been told;
        // JxBrowser's returns at once and loads in the background.
        navigate(url, NavigationType.TYPED, null, -1);
    }

    public synchronized String getURL() {
        return fUrl;
    }

    public synchronized String getHTML() {
        return fHtml;
    }

    public synchronized boolean canGoBack() {
        return fHistoryIndex > 0;
    }

    public synchronized boolean canGoForward() {
        return fHistoryIndex < fHistory.size() - 1;
    }

    public synchronized void goBack() {
        if (canGoBack()) {
            navigate(fHistory.get(fHistoryIndex - 1), NavigationType.BACK_FORWARD, null, fHistoryIndex - 1);
        }
    }

    public synchronized void goForward() {
        if (canGoForward()) {
            navigate(fHistory.get(fHistoryIndex + 1), NavigationType.BACK_FORWARD, null, fHistoryIndex + 1);
        }
    }

    public synchronized void reloadIgnoringCache() {
        navigate(fUrl, NavigationType.RELOAD, null, fHistoryIndex);
    }

    public synchronized NavigationEntry getCurrentNavigationEntry() {
        return new NavigationEntry(fHistory.get(fHistoryIndex));
    }

    public synchronized int getCurrentNavigationEntryIndex() {
        return fHistoryIndex;
    }

    /** Null for an index outside the history. */
    public synchronized NavigationEntry getNavigationEntryAtIndex(int index) {
        return index < 0 || index >= fHistory.size() ? null : new NavigationEntry(fHistory.get(index));
    }

    /** The current entry cannot be removed. */
    public synchronized boolean removeNavigationEntryAtIndex(int index) {
        if (index < 0 || index >= fHistory.size() || index == fHistoryIndex) {
            return false;
        }
        fHistory.remove(index);
        if (index < fHistoryIndex) {
            fHistoryIndex--;
        }
        return true;
    }

    /** There is no script engine: the script is logged and not run. */
    public void executeJavaScript(String script) {
        LOG.fine("Script not run: " + script);
    }

    public JSValue executeJavaScriptAndReturnValue(String script) {
        executeJavaScript(script);
        // A new JSValue whatever the script, where JxBrowser's holds the script's result.
        return new JSValue();
    }

    public void executeCommand(EditorCommand command) {
        // Only COPY does anything, putting the view's selection on the system clipboard; the other
        // editor commands are ignored here, where JxBrowser runs each of them in the page.
        if (command == EditorCommand.COPY && isCommandEnabled(command)) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(fSelection.get()), null);
        }
    }

    public boolean isCommandEnabled(EditorCommand command) {
        // Every command counts as enabled just when the selection is non-empty, so with the
        // default empty source nothing is enabled; JxBrowser's answer depends on the command.
        final String selection = fSelection.get();
        return selection != null && !selection.isEmpty();
    }

    /** Asks the print handler; a page is not printed, for there is no renderer. */
    public void print() {
        final PrintHandler handler;
        synchronized (this) {
            handler = fPrintHandler;
        }
        if (handler != null) {
            final PrintJob job = new PrintJob();
            LOG.info("Print " + handler.onPrint(job) + " " + job.getPrintSettings());
        }
    }

    /** Counts the matches of the text in the page's text. */
    public synchronized SearchResult findText(String text, SearchParams params) {
        final String pageText = toText(fHtml);
        final boolean matchCase = params.isMatchCase();
        final String haystack = matchCase ? pageText : pageText.toLowerCase(Locale.ROOT);
        // The needle comes from the params and the text argument is not read; matches are only
        // counted, never highlighted as Chromium highlights them, and an empty needle counts 0.
        final String needle = matchCase ? params.getText() : params.getText().toLowerCase(Locale.ROOT);
        int matches = 0;
        for (int at = haystack.indexOf(needle); !needle.isEmpty() && at >= 0; at = haystack.indexOf(needle, at + 1)) {
            matches++;
        }
        return new SearchResult(matches);
    }

    public synchronized void stopFindingText(StopFindAction action) {
    }

    public synchronized double getZoomLevel() {
        return fZoomLevel;
    }

    public void zoomIn() {
        setZoomLevel(getZoomLevel() + 1);
    }

    public void zoomOut() {
        setZoomLevel(getZoomLevel() - 1);
    }

    public void setZoomLevel(double zoomLevel) {
        synchronized (this) {
            fZoomLevel = zoomLevel;
        }
        fContext.getZoomService().zoomChanged(this, zoomLevel);
    }

    /** No developer tools. */
    public String getRemoteDebuggingURL() {
        return null;
    }

    public synchronized void dispose() {
        fDisposed = true;
        fLoadListeners.clear();
        fStatusListeners.clear();
        fTitleListeners.clear();
    }

    public synchronized boolean isDisposed() {
        return fDisposed;
    }

    /** The 4.x way to the browser's component. */
    public BrowserView getView() {
        return new BrowserView(new com.teamdev.jxbrowser.chromium.swing.BrowserView(this));
    }

    // What the view of this stand-in tells its browser.

    public void setSelectionSource(Supplier<String> selection) {
        fSelection = selection;
    }

    public void followLink(String url) {
        navigate(url, NavigationType.LINK, null, -1);
    }

    public void submitForm(String url, String postData) {
        navigate(url, NavigationType.FORM_SUBMIT, postData, -1);
    }

    /**
     * A link to a new window: the load handler may take it; else the popup handler gets an empty
     * browser for it.
     */
    public void openPopup(String url) {
        final PopupHandler handler;
        synchronized (this) {
            if (fLoadHandler != null && fLoadHandler.onLoad(new LoadParams(url, NavigationType.LINK, null, true))) {
                return;
            }
            handler = fPopupHandler;
        }
        final PopupContainer container = handler == null ? null : handler.handlePopup(new PopupParams(url));
        if (container != null) {
            // The new browser stays on about:blank and the URL is never loaded into it, unlike
            // JxBrowser, whose popup browser loads it.
            container.insertBrowser(new Browser(fContext, fProxyConfig), new Rectangle());
        }
    }

    public void showContextMenu(Component component, Point location) {
        final ContextMenuHandler handler;
        synchronized (this) {
            handler = fContextMenuHandler;
        }
        if (handler != null) {
            handler.showContextMenu(new ContextMenuParams(component, location));
        }
    }

    public void setStatus(String text) {
        for (StatusListener listener : fStatusListeners) {
            listener.onStatusChange(new StatusEvent(this, text));
        }
    }

    // Loading.

    /** historyIndex -1 adds a new entry after the current one. */
    private synchronized void navigate(String url, NavigationType type, String postData, int historyIndex) {
        if (fDisposed || (fLoadHandler != null && fLoadHandler.onLoad(new LoadParams(url, type, postData, false)))) {
            return;
        }
        for (LoadListener listener : fLoadListeners) {
            listener.onStartLoadingFrame(new StartLoadingEvent(this, true, url));
        }
        final String html;
        try {
            html = fetch(url, postData);
        } catch (LoadException e) {
            for (LoadListener listener : fLoadListeners) {
                listener.onFailLoadingFrame(new FailLoadingEvent(this, true, e.iError, url));
            }
            return;
        }
        fUrl = url;
        fHtml = html;
        final Matcher title = TITLE.matcher(html);
        fTitle = title.find() ? unescape(title.group(1).trim()) : url;
        if (historyIndex < 0) {
            fHistory.subList(fHistoryIndex + 1, fHistory.size()).clear();
            fHistory.add(url);
            fHistoryIndex = fHistory.size() - 1;
        } else {
            fHistoryIndex = historyIndex;
            fHistory.set(historyIndex, url);
        }
        for (TitleListener listener : fTitleListeners) {
            listener.onTitleChange(new TitleEvent(this, fTitle));
        }
        for (LoadListener listener : fLoadListeners) {
            listener.onDocumentLoadedInFrame(new FrameLoadEvent(this, true));
            listener.onDocumentLoadedInMainFrame(new LoadEvent(this));
            listener.onFinishLoadingFrame(new FinishLoadingEvent(this, true, url));
        }
    }

    private String fetch(String url, String postData) throws LoadException {
        final String scheme = url.replaceFirst("^([A-Za-z][A-Za-z0-9+.\\-]*):.*$", "$1").toLowerCase(Locale.ENGLISH);
        try {
            switch (scheme) {
                case "about":
                    return "";
                case "data":
                    return fetchData(url);
                case "file":
                    final File file = new File(new URI(url.replaceFirst("[?#].*$", "").replace(" ", "%20")).getPath());
                    if (!file.isFile()) {
                        throw new LoadException(NetError.FILE_NOT_FOUND);
                    }
                    return decode(Files.readAllBytes(file.toPath()), null);
                case "http":
                case "https":
                case "ftp":
                    return fetchWeb(url, postData, false);
                default:
                    throw new LoadException(NetError.UNKNOWN_URL_SCHEME);
            }
        } catch (LoadException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure becomes one of three errors: PROXY_CONNECTION_FAILED whenever a
            // custom proxy is set, else FILE_NOT_FOUND for file: and CONNECTION_FAILED for the
            // rest; Chromium reports the exact net error, such as a timeout or an unknown host.
            throw new LoadException(fProxyConfig instanceof CustomProxyConfig
                    ? NetError.PROXY_CONNECTION_FAILED : scheme.equals("file") ? NetError.FILE_NOT_FOUND : NetError.CONNECTION_FAILED);
        }
    }

    private static String fetchData(String url) throws IOException {
        final int comma = url.indexOf(',');
        final String header = url.substring(5, Math.max(comma, 5));
        final String data = comma < 0 ? "" : url.substring(comma + 1);
        if (header.endsWith(";base64")) {
            return decode(Base64.getDecoder().decode(data), null);
        }
        return URLDecoder.decode(data.replace("+", "%2B"), "UTF-8");
    }

    private String fetchWeb(String url, String postData, boolean trustAll) throws Exception {
        final NetworkDelegate delegate = fContext.getNetworkService().getNetworkDelegate();
        String user = null;
        String password = null;
        boolean proxyLogin = false;
        // Of the delegate's calls only this one, onHeadersReceived, onAuthRequired and onCompleted
        // come; redirects HttpURLConnection follows bring no onBeforeRedirect, and the
        // before-send-headers calls never come, unlike Chromium.
        delegate.onBeforeURLRequest(new BeforeURLRequestParams(url));
        for (int attempt = 0; ; attempt++) {
            final URLConnection connection = new URL(url).openConnection(
                    fProxyConfig instanceof CustomProxyConfig ? ((CustomProxyConfig) fProxyConfig).toProxy() : Proxy.NO_PROXY);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (trustAll && connection instanceof HttpsURLConnection) {
                trustAll((HttpsURLConnection) connection);
            }
            if (user != null) {
                final String login = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
                // Only Basic credentials are sent, and only after the first 401 or 407, so a
                // server wanting Digest or NTLM, or refusing again, gives its error page as the
                // result; Chromium negotiates those schemes.
                connection.setRequestProperty(proxyLogin ? "Proxy-Authorization" : "Authorization", "Basic " + login);
            }
            if (postData != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status;
            try {
                status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
            } catch (SSLException e) {
                if (!trustAll && fLoadHandler != null && !fLoadHandler.onCertificateError(new CertificateErrorParams(url))) {
                    return fetchWeb(url, postData, true);
                }
                throw new LoadException(NetError.INSECURE_RESPONSE);
            }
            delegate.onHeadersReceived(new HeadersReceivedParams(url));
            if ((status == 401 || status == 407) && attempt == 0) {
                final AuthRequiredParams auth = new AuthRequiredParams(url, status == 407);
                if (!delegate.onAuthRequired(auth)) {
                    user = auth.getUsername();
                    password = auth.getPassword();
                    proxyLogin = auth.isProxy();
                    continue;
                }
            }
            final InputStream in = status >= 400 ? ((HttpURLConnection) connection).getErrorStream() : connection.getInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(bytes);
                }
            }
            delegate.onCompleted(new RequestCompletedParams(url));
            return decode(bytes.toByteArray(), connection.getContentType());
        }
    }

    private static void trustAll(HttpsURLConnection connection) throws Exception {
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
    }

    /** The charset of the content type, else of a meta tag, else UTF-8. */
    private static String decode(byte[] bytes, String contentType) {
        String charset = contentType == null ? null : contentType.replaceFirst("(?i)^.*charset=([\\w.:\\-]+).*$|^.*$", "$1");
        if (charset == null || charset.isEmpty()) {
            final Matcher meta = CHARSET.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            charset = meta.find() ? meta.group(1) : "UTF-8";
        }
        try {
            return new String(bytes, Charset.forName(charset));
        } catch (IllegalArgumentException e) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static String toText(String html) {
        return unescape(html.replaceAll("(?is)<(script|style|title)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
    }

    private static String unescape(String text) {
        // Only these five named entities are turned back, with &amp; last so that &amp;lt; gives
        // &lt; and not <; numeric entities stay as written, where Chromium decodes them all.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private static final class LoadException extends Exception {
        private final NetError iError;

        private LoadException(NetError error) {
            iError = error;
        }
    }
}
