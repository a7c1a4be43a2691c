/*
 * Builds URLs into the online add-on gallery, and every page is reached through the gallery's
 * "loading" page. Each public URL method reads the gallery base URL and appends "/loading". It
 * passes that URL through addParameters, then adds a redirect target naming the page the loading
 * page should lead to. addParameters attaches platform, locale, release, documentation language,
 * viewer, a local connector URL carrying uniqueId, login credentials when logged in, an
 * entitlement id and a license mode. If a MalformedURLException occurs while building, it is
 * logged and the method returns null.
 */
package com.mathworks.addons.url;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.ConnectorFactory;
import com.mathworks.addons.QueryStringFieldName;
import com.mathworks.addons.UserEnvironmentInfoUtils;
import com.mathworks.addons.login.AddonsLoginResponse;
import com.mathworks.addons.login.LoginManager;
import com.mathworks.addons.util.settings.GalleryUrlPref;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.lmgr.JNIException;
import com.mathworks.services.lmgr.NativeLmgr;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Generates URLs that point to browser (online) content. No query parameters in the generated
 * Url's other than the ones specified in {@link QueryStringFieldName}.
 *
 * @see com.mathworks.addons.AddonsClientType
 */

public final class BrowserUrlGenerator implements AddonsUrlGenerator {
    /**
     * Sent as the viewer parameter on every URL that addParameters builds.
     */
    public static final String QUERY_PARAM_VIEWER_ML_DESKTOP = "ml_desktop";

    /**
     * Appended to ConnectorFactory.getConnectorURL() by plain string concatenation, so the
     * connector URL itself must supply any separator.
     */
    public static final String GALLERY_MATLAB_COMMUNICATOR_URL = "toolbox/matlab/addons/GalleryMatlabCommunicator.html";

    public static final String URL_SEPARATOR = "/";

    /**
     * This value and LICENSE_MODE_FLEX are the only two values addLicenseMode can send.
     */
    private static final String LICENSE_MODE_WEB = "WebLicense";

    private static final String LICENSE_MODE_FLEX = "FlexLicense";

    private static final String LOADING = "loading";

    /**
     * Joined with the MATLAB root and an architecture string to form the folder handed to
     * NativeLmgr.
     */
    private static final String BIN = "bin";

    /**
     * Sent as the channel id parameter inside the connector URL built by
     * getUrlToBeLoadedInGalleryIframe.
     */
    private final String uniqueId;

    public BrowserUrlGenerator(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public Url getLandingPageUrlFor(final AddonsClientType clientType) {
        // Remains null when building throws, so callers must handle a null result.
        Url landingPageUrl = null;

        try {
            // With base URL B this opens "B/loading", whichever client type is requested.
            final UrlBuilder urlBuilder = UrlBuilder.fromString(getBaseGalleryUrl() + URL_SEPARATOR +
                LOADING);
            landingPageUrl = addParameters(urlBuilder.toUrl());
            // The client type's own URL becomes the redirect target, so the loading page leads to
            // that client.
            landingPageUrl = addRedirectTarget(landingPageUrl, clientType.getUrl());
        } catch (MalformedURLException e) {
            Log.logException(e);
        }

        return (landingPageUrl);
    }

    /**
     * Read on every call, so a change to the gallery URL preference affects the next URL built.
     */
    private static String getBaseGalleryUrl() {
        return GalleryUrlPref.get(AddonsClientType.GET_ADDONS.getUrl());
    }

    /**
     * Loading page of the gallery that redirects to the add-on's detail page.
     */
    @Override
    public Url getDetailPageUrlFor(final String addOnId) {
        Url detailPageUrl = null;

        try {
            String baseGalleryUrl = getBaseGalleryUrl();
            // For item "abc" and base B, the redirect target is "B/abc", while the page actually
            // opened is "B/loading".
            String priorityQueueUrl = baseGalleryUrl + URL_SEPARATOR + addOnId;

            final UrlBuilder urlBuilder =
                UrlBuilder.fromString(baseGalleryUrl + URL_SEPARATOR + LOADING);
            detailPageUrl = addParameters(urlBuilder.toUrl());
            detailPageUrl = addRedirectTarget(detailPageUrl, priorityQueueUrl);
        } catch (MalformedURLException e) {
            Log.logException(e);
        }

        return (detailPageUrl);
    }

    /**
     * Converts the finished Url back to a builder, adds the redirect target parameter and rebuilds
     * the Url.
     */
    private static Url addRedirectTarget(final Url url,
                                         final String redirectTarget) throws MalformedURLException {
        UrlBuilder urlBuilder = url.toUrlBuilder();
        urlBuilder.addParameter(QueryStringFieldName.REDIRECT_TARGET.toString(), redirectTarget);

        return (urlBuilder.toUrl());
    }

    @Override
    public Url getDetailPageUrlFor(final String addOnId, final String version) {
        Url detailPageUrl = null;

        try {
            String baseGalleryUrl = getBaseGalleryUrl();
            // For item "abc", version "2.0" and base B, the redirect target is "B/abc/2.0".
            String priorityQueueUrl = baseGalleryUrl + URL_SEPARATOR + addOnId + URL_SEPARATOR + version;

            final UrlBuilder urlBuilder =
                UrlBuilder.fromString(baseGalleryUrl + URL_SEPARATOR + LOADING);
            detailPageUrl = addParameters(urlBuilder.toUrl());
            detailPageUrl = addRedirectTarget(detailPageUrl, priorityQueueUrl);
        } catch (MalformedURLException e) {
            Log.logException(e);
        }

        return detailPageUrl;
    }

    @Override
    public Url addParameters(Url url) {
        UrlBuilder queryParametersBuilder = url.toUrlBuilder();

        // basic data
        queryParametersBuilder.addParameter(QueryStringFieldName.PLATFORM.toString(),
            UserEnvironmentInfoUtils.getPlatformInfo());
        queryParametersBuilder.addParameter(QueryStringFieldName.LANGUAGE.toString(),
            UserEnvironmentInfoUtils.getLocale());
        queryParametersBuilder.addParameter(QueryStringFieldName.RELEASE.toString(),
            UserEnvironmentInfoUtils.getMatlabRelease());
        queryParametersBuilder.addParameter(QueryStringFieldName.DOCUMENTATION_LANGUAGE.toString(),
            UserEnvironmentInfoUtils.getDocumentationLanguage());

        queryParametersBuilder
            .addParameter(QueryStringFieldName.VIEWER.toString(), QUERY_PARAM_VIEWER_ML_DESKTOP);

        // local url representation
        String connectorURL = getUrlToBeLoadedInGalleryIframe();
        // The parameter is added even when the connector URL could not be built, in which case its
        // value is an empty string.
        queryParametersBuilder.addParameter(QueryStringFieldName.CONNECTION_URL.toString(), connectorURL);

        // user environment data
        if (new LoginManager().isLoggedIn()) {
            // The user parameter is added only when logged in; otherwise it is absent.
            addEmailAddressAndTokenParameters(queryParametersBuilder);
        }
        // Both helpers catch and log their native-library failures and skip their parameter, so
        // addParameters still returns a URL.
        addEntitlementId(queryParametersBuilder);
        addLicenseMode(queryParametersBuilder);

        return queryParametersBuilder.toUrl();
    }

    private String getUrlToBeLoadedInGalleryIframe() {
        // Returned unchanged if the connector URL is malformed.
        String urlAsString = "";
        try {
            UrlBuilder urlBuilder = getLocalUrlAppendedWith(GALLERY_MATLAB_COMMUNICATOR_URL);
            urlBuilder.addParameter(QueryStringFieldName.CHANNEL_ID.toString(), uniqueId);
            urlAsString = urlBuilder.toUrl().toString();
        } catch (MalformedURLException malformedURLException) {
            Log.logException(malformedURLException);
        }
        return urlAsString;
    }

    private static UrlBuilder getLocalUrlAppendedWith(final String urlToAppend) throws
        MalformedURLException {
        // Plain concatenation; nothing checks for a doubled or missing slash.
        String localURL = ConnectorFactory.getConnectorURL() + urlToAppend;
        final UrlBuilder urlBuilder = UrlBuilder.fromString(localURL);

        return (urlBuilder);
    }

    private static void addEmailAddressAndTokenParameters(final UrlBuilder urlBuilder) {
        // Credentials come from a new LoginManager, separate from the isLoggedIn check made by the
        // caller.
        final AddonsLoginResponse credentials = new LoginManager().getUserLoginCredentials();

        String emailAddress = credentials.getEmailAddress();
        String token = credentials.getToken();

        // Builds a JSON-style object string. With email "e" and token "t", the value is
        // {"<EMAIL_ADDRESS>":"e","<TOKEN>":"t"}, using the enum strings as keys.
        urlBuilder.addParameter(QueryStringFieldName.USER.toString(),
                "{" + "\"" + QueryStringFieldName.EMAIL_ADDRESS.toString() + "\":" + "\"" + emailAddress + "\"" + "," + "\"" +
                        QueryStringFieldName.TOKEN.toString() + "\":" + "\"" + token + "\"" + "}");
    }

    private static void addEntitlementId(final UrlBuilder urlBuilder) {
        try {
            // Folder is matlabRoot/bin/<MachineInfo arch>, canonicalized before being passed to
            // NativeLmgr.
            final File binDir =
                    FileUtils.getFile(Matlab.matlabRoot(), BIN, MachineInfo.getArch());

            final String entitlementId = new NativeLmgr(binDir.getCanonicalPath()).getEntitlementId();

            urlBuilder
                    .addParameter(QueryStringFieldName.ENTITLEMENT_ID.toString(), entitlementId);
        } catch (JNIException | IOException e) {
            Log.logException(e);
        }
    }

    private static void addLicenseMode(final UrlBuilder urlBuilder) {
        try {
            String licenseMode;

            // Here the folder uses the PlatformImpl arch string and is not canonicalized, unlike
            // in addEntitlementId.
            if (new NativeLmgr(Paths.get(Matlab.matlabRoot(), BIN, getArchType()).toString()).isWebLicenseEnabled()) {
                licenseMode = LICENSE_MODE_WEB;
            } else {
                licenseMode = LICENSE_MODE_FLEX;
            }

            urlBuilder.addParameter(QueryStringFieldName.LICENSE_MODE.toString(), licenseMode);
        } catch (JNIException e) {
            Log.logException(e);
        }

    }

    private static String getArchType() {
        final PlatformImpl platformImpl = new PlatformImpl();

        return (platformImpl.getArchString());
    }

}
