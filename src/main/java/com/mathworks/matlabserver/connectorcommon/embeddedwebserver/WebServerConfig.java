package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import com.mathworks.matlabserver.connectorcommon.ssl.SslSupport;
import com.mathworks.matlabserver.connectorcommon.util.ConnectorEncoder;
import com.mathworks.services.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Process-wide configuration kept in static fields and shared by every caller in the class loader.
 * The private constructor prevents instances. A setter changes only what later getter calls
 * return.
 */
public final class WebServerConfig {
    static final Logger logger = Logger.getLogger(WebServerConfig.class.getName());

    private static int httpPort = 31415;
    private static int httpsPort = 61415;
    // The address the servers listen on; null listens on every address
    private static String host;
    private static int mobilePort = 0;
    private static int maxPortRetries = 1000;
    private static int headerBufferSize = 16384;
    private static String deployDir;
    private static String docRoot;
    private static boolean suppressDocRoot = false;
    private static boolean suppressLocalhostFilter = false;
    private static boolean directoriesListed = false;
    private static String matlabRoot = "";
    /**
     * The getter returns this same list, not a copy, so callers see and can change its contents.
     * setAppNames clears and refills it.
     */
    static ArrayList<WebAppDescriptor> webAppDescList = new ArrayList<WebAppDescriptor>();
    private static String encodedPairingKey;
    private static boolean suppressPairingKeyJsonServlet;
    private static HashMap<String, String> dynamicContentsMappings = new HashMap<String, String>();
    private static HashMap<String, String> webAppMappings = new HashMap<String, String>();
    private static WebAppRegistry webAppRegistry = new WebAppRegistry();
    
    // Comma-separated list of file extensions that may be served
    private static String fileExtensionWhiteList = "css,gif,html,htm,ico,jpeg,jpg,js,md,pdf,png,psd,svg,ttf,cur,json,mp4,webm,ogg";
    /**
     * A comma-separated list of request paths under /matlab/feval, in the same form as the file
     * extension list above.
     */
    private static String matlabServletWhiteList = "/matlab/feval/disp,/matlab/feval/msgbox,/matlab/feval/rmiobjnavigate,/matlab/feval/rmi.navigate,/matlab/feval/rmi.goran,/matlab/feval/rmicodenavigate,/matlab/feval/pslinkprivate,/matlab/feval/coder.internal.code2model";
    private static boolean useFileMappedBuffer = true;
    private static int hostNameRetrieverTimeOut = 10;
    private static boolean redirectSystemErrorStream = false;
    private static boolean enableClientTypeOverwrite = false;
    private static boolean enableSessionNonce = false;
    private static int sessionNonceTimeout = 60000;
    private static int expiredNonceCleanUpDuration = 30000;
    // Apply session nonce filter on messageservice only
    private static String sessionNonceFilterList = "^/messageservice/json*";
    // Exclude pairing key servlet from session nonce filter
    private static String sessionNonceWhiteList = "^/messageservice/json/pairingkey*";
    // URL patterns that use the pairing key
    private static String pairingKeyUriList = "^/messageservice/async/pairingkey*";
    private static boolean enableSecureConnector = false;
    private static boolean enableStreamingEval = false;
    private static boolean fevalRequestForwarding = true;
    private static boolean addMLExecutionListener = true;

    private WebServerConfig() {
    }

    public static int getHTTPPort() {
        return httpPort;
    }

    public static int getHTTPSPort() {
        return httpsPort;
    }

    public static int getMaxPortRetries() {
        return maxPortRetries;
    }

    public static void setDocRoot(String dr) {
        docRoot = dr;
    }

    public static String getDocRoot() {
        return docRoot;
    }

    public static void setSuppressDocRoot(boolean sd) {
        suppressDocRoot = sd;
    }

    public static boolean getSuppressDocRoot() {
        return suppressDocRoot;
    }

    public static void setEnableSecureConnector(boolean f) {
        enableSecureConnector = f;
    }

    public static boolean getEnableSecureConnector() {
        return enableSecureConnector;
    }

    public static void setEnableStreamingEval(boolean f) {
        enableStreamingEval = f;
    }

    public static boolean getEnableStreamingEval() {
        return enableStreamingEval;
    }

    public static boolean getAddMLExecutionListener() {
        return addMLExecutionListener;
    }

    public static void setAddMLExecutionListener(boolean f) {
        addMLExecutionListener = f;
    }

    /**
     * Get the value of suppressLocalhostFilter configuration parameter.
     *
     * @return true if suppressLocalhostFilter is true, false otherwise
     */
    public static boolean getSuppressLocalhostFilter() {
        return suppressLocalhostFilter;
    }

    /**
     * Set the value of suppressLocalhostFilter parameter.
     *
     * @param f The suppressLocalhostFilter parameter value
     */
    public static void setSuppressLocalhostFilter(boolean f) {
        suppressLocalhostFilter = f;
    }

    /**
     * Gets the value of directoriesListed property
     * @return The value of directoriesListed
     */
    public static boolean getDirectoriesListed() {
        return directoriesListed;
    }

    public static void setDirectoriesListed(boolean dl) {
        directoriesListed = dl;
    }


    /**
     * Sets the header buffer size property
     */
    public static void setHeaderBufferSize(int hbs) {
        headerBufferSize = hbs;
    }

    /**
     * Gets the header buffer size property
     *
     * @return The header buffer size specified for the embedded web server
     */
    public static int getHeaderBufferSize() {
        return headerBufferSize;
    }

    /**
     * Sets the Matlab root directory
     */
    public static void setMatlabRoot(String mr) {
        matlabRoot = mr;
    }

    /**
     * Gets the Matlab root directory
     *
     * @return The current Matlab root directory
     */
    public static String getMatlabRoot() {
        return matlabRoot;
    }

    /**
     * Sets the port number
     */
    public static void setPort(int p) {
        httpPort = p;
    }

    public static void setHost(String h) {
        host = h;
    }

    public static String getHost() {
        return host;
    }

    /**
     * Sets the SSL port number
     *
     * @param p The HTTPS port number
     */
    public static void setHTTPSPort(int p) {
        httpsPort = p;
    }

    /**
     * Gets the list of web app descriptions
     *
     * @return  The list of web app descriptions
     */
    public static ArrayList<WebAppDescriptor> getWebAppDescList() {
        return webAppDescList;
    }

    /**
     * Sets the deploy directory where the web apps are located
     */
    public static void setDeployDir(String dd) {
        deployDir = dd;
    }

    /**
     * Replaces the whole descriptor list; an empty array leaves it empty. A parameter of any type
     * other than String[] is logged and rejected, and the list is left untouched. If
     * WebAppDescriptor.create throws partway, the list keeps only the entries added before the
     * failure.
     */
    public static void setAppNames(Object appNames) throws Exception {
        if (appNames instanceof String[]) {
            String[] sar = (String[]) appNames;
            webAppDescList.clear();
            for (String sa : sar) {
                // Describe each web app located under the deploy directory.
                WebAppDescriptor newDesc = WebAppDescriptor.create(sa, deployDir + File.separator + sa);
                webAppDescList.add(newDesc);
            }
        } else {
            String msg = "List of strings required";
            logger.severe(msg);
            throw new Exception(msg);
        }
    }

    /**
     * A null or empty field falls back to the stored preference. A non-empty result is cached. An
     * empty or null result is not treated as final, so every later call reads the preference
     * again.
     */
    public static String getEncodedPairingKey() {
        if ((encodedPairingKey == null) || (encodedPairingKey.length() == 0)) {
            // If the encoded pairing key has not been set via setPairingKey,
            // read it from the preferences.
            encodedPairingKey = Prefs.getStringPref("ConnectorEncodedPairingKey");
        }
        return encodedPairingKey;
    }

    /**
     * The key is encoded into a local first. If encoding fails, both the field and the preference
     * keep their old values, and the failure surfaces as IllegalArgumentException with the cause
     * attached.
     */
    public static void setPairingKey(String password) {
        String newEncodedPairingKey;
        try {
            ConnectorEncoder encoder = new ConnectorEncoder();
            newEncodedPairingKey = encoder.encodePairingKey(password);
        } catch(Exception e) {
            throw new IllegalArgumentException("Unable to set the password.", e);
        }
        encodedPairingKey = newEncodedPairingKey;
        // Persisting the encoded key means getEncodedPairingKey can still find it through the
        // preference once the static field is empty again.
        Prefs.setStringPref("ConnectorEncodedPairingKey", newEncodedPairingKey);
    }

    public static void setSuppressPairingKeyJsonServlet(boolean tf) {
        suppressPairingKeyJsonServlet = tf;
    }

    public static boolean getSuppressPairingKeyJsonServlet() {
        return suppressPairingKeyJsonServlet;
    }

    /**
     * Returns the live map, so changes made through it affect later readers.
     */
    public static HashMap<String, String> getDynamicContentsMappings() {
        return dynamicContentsMappings;
    }

    /**
     * A repeated contextPath replaces the resource name stored earlier.
     */
    public static void addDynamicContentsMapping(String contextPath, String resourceName) {
        dynamicContentsMappings.put(contextPath, resourceName);
    }

    public static HashMap<String, String> getWebAppMappings() {
        return webAppMappings;
    }

    /**
     * A repeated rootPath replaces the web app path stored earlier.
     */
    public static void addWebAppMapping(String rootPath, String webAppPath) {
        webAppMappings.put(rootPath, webAppPath);
    }

    public static void setFileExtensionWhiteList(String list) {
        fileExtensionWhiteList = list;
    }

    public static String getFileExtensionWhiteList() {
        return fileExtensionWhiteList;
    }

    public static void setMatlabServletWhiteList(String list) {
        matlabServletWhiteList = list;
    }

    public static String getMatlabServletWhiteList() {
        return matlabServletWhiteList;
    }

    /**
     * Registration is delegated to the single shared WebAppRegistry created with this class.
     */
    public static void addWebApp(String urlName, String sourceName) {
        webAppRegistry.addWebApp(urlName, sourceName);
    }

    public static void setUseFileMappedBuffer(boolean f) {
        useFileMappedBuffer = f;
    }

    public static boolean getUseFileMappedBuffer() {
        return useFileMappedBuffer;
    }

    /**
     * setHostNameRetrieverTimeOut
     * set host name retriever time out property
     */
    public static void setHostNameRetrieverTimeOut(int timeout) {
        hostNameRetrieverTimeOut = timeout;
    }

    /**
     * getHostNameRetrieverTimeOut
     * Get host name retriever time out property
     */
    public static int getHostNameRetrieverTimeOut() {
        return hostNameRetrieverTimeOut;
    }

    /**
     * setRedirectSystemErrorStream
     * set the flag to redirect the system error stream
     */
    public static void setRedirectSystemErrorStream(boolean f) {
        redirectSystemErrorStream = f;
    }

    /**
     * getRedirectSystemErrorStream
     * get the flag to redirect the system error stream
     */
    public static boolean getRedirectSystemErrorStream() {
        return redirectSystemErrorStream;
    }

    /**
     * setMobilePort
     * set the http port number for the mobile page
     */
    public static void setMobilePort(int port) {
        mobilePort = port;
    }

    /**
     * getHTTPMobilePort
     * get the http port number for the mobile page
     */
    public static int getHTTPMobilePort() {
        return mobilePort;
    }

    /**
     * setEnableClientTypeOverwrite
     * allow the client type to be overwritten
     */
    public static void setEnableClientTypeOverwrite(boolean f) {
        enableClientTypeOverwrite = f;
    }

    public static boolean getEnableClientTypeOverwrite() {
        return enableClientTypeOverwrite;
    }

    public static void setEnableSessionNonce(boolean f) {
        enableSessionNonce = f;
    }

    public static boolean getEnableSessionNonce() {
        // If the preference ConnectorEnableSessionNonce is defined,
        // its boolean value overrides the value of enableSessionNonce;
        // otherwise, the value of enableSessionNonce is used.
        return Prefs.getBooleanPref("ConnectorEnableSessionNonce", enableSessionNonce);
    }

    public static void setSessionNonceTimeout(int timeout) {
        sessionNonceTimeout = timeout;
    }

    public static int getSessionNonceTimeout() {
        return sessionNonceTimeout;
    }

    public static void setExpiredNonceCleanUpDuration(int duration) {
        expiredNonceCleanUpDuration = duration;
    }

    public static int getExpiredNonceCleanUpDuration() {
        return expiredNonceCleanUpDuration;
    }

    public static void setSessionNonceFilterList(String list) {
        sessionNonceFilterList = list;
    }

    public static String getSessionNonceFilterList() {
        return sessionNonceFilterList;
    }

    public static void setSessionNonceWhiteList(String list) {
        sessionNonceWhiteList = list;
    }

    public static String getSessionNonceWhiteList() {
        return sessionNonceWhiteList;
    }

    public static void setPairingKeyUriList(String list) {
        pairingKeyUriList = list;
    }

    public static String getPairingKeyUriList() {
        return pairingKeyUriList;
    }

    public static void setFevalRequestForwarding(boolean f) {
        fevalRequestForwarding = f;
    }

    /**
     * getFevalRequestForwarding
     * get the flag for feval request forwarding
     */
    public static boolean getFevalRequestForwarding() {
        return fevalRequestForwarding;
    }

    /**
     * Not stored here; every call asks SslSupport directly.
     */
    public static String getCertificateLocation() {
        return SslSupport.getCertificateLocation();
    }
}
