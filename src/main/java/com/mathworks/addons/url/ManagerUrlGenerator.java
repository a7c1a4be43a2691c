package com.mathworks.addons.url;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.ConnectorFactory;
import com.mathworks.addons.QueryStringFieldName;
import com.mathworks.addons.util.AddonsUrlBuilder;
import com.mathworks.addons.util.settings.EnabledSetting;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;

import java.net.MalformedURLException;

/**
 * Responsible for generating URLs that point to internal (local) content. URLs generated contain
 * two query parameters -- {@code channelId} (id that allows for communication between Gallery
 * Matlab Client and Gallery Matlab Communicator) and {@code isAddonsEnabled} (flag for indicating
 * whether/not the Add-ons capability is enabled)
 *
 * @see com.mathworks.addons.AddonsClientType
 */

public final class ManagerUrlGenerator implements AddonsUrlGenerator {
    public static final String QUERY_PARAMETER_VERSION = "version";
    public static final String QUERY_PARAMETER_IDENTIFIER = "identifier";

    /**
     * Sent as the channel id so the local page and the communicator share one channel.
     */
    private String uniqueId;

    public ManagerUrlGenerator(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * This Url points to the Iframe which contains the Add-On gallery web page for install/detail
     * pages.
     *
     * @return the url of the Add-ons tab
     */
    @Override
    public Url getLandingPageUrlFor(final AddonsClientType clientType) {
        // Stays null if the connector URL plus the client path is malformed.
        Url url = null;
        try {
            final UrlBuilder urlBuilder = getLocalUrlAppendedWith(clientType.getUrl());

            // Rebuilds the Url from the builder's string form before adding parameters.
            url = UrlBuilder.fromString(urlBuilder.toString()).toUrl();
            url = addParameters(url);
        } catch (MalformedURLException e) {
            Log.logException(e);
        }

        return (url);
    }

    /**
     * This Url points to the Iframe which contains the Add-On gallery web page for detail page.
     *
     * @param addonId the add-on's identifier
     * @return the url of the Add-ons tab
     */
    @Override
    public Url getDetailPageUrlFor(final String addonId) {
        Url url = null;
        try {
            // The detail page is the Add-ons Manager page selected by an identifier query
            // parameter rather than a separate path.
            final UrlBuilder urlBuilder = getLocalUrlAppendedWith(AddonsClientType.ADDONS_MANAGER
                .getUrl());
            // The identifier is added before channelId and isAddonsEnabled.
            addIdentifierToQueryParameters(urlBuilder, addonId);
            url = addParameters(urlBuilder.toUrl());
        } catch (MalformedURLException e) {
            Log.logException(e);
        }

        return (url);
    }

    /**
     * This url points to the iframe which contains the Add-on gallery version specific web page for
     * detail page.
     *
     * @param identifier the addOn identifier
     * @param version    the requested version
     * @return the url of the Add-On version page
     */
    @Override
    public Url getDetailPageUrlFor(final String identifier, final String version) {
        Url url = null;
        try {
            // Uses the static AddonsUrlBuilder helper, which builds the same connector-prefixed
            // URL as the instance method below.
            final UrlBuilder urlBuilder = AddonsUrlBuilder.getLocalUrlAppendedWith(AddonsClientType.ADDONS_MANAGER
                .getUrl());
            addIdentifierToQueryParameters(urlBuilder, identifier);
            // Parameters are added in the order identifier, version, then those added by
            // addParameters.
            addVersionToQueryParameters(urlBuilder, version);
            url = addParameters(urlBuilder.toUrl());
        } catch (final MalformedURLException urlException) {
            Log.logException(urlException);
        }

        return (url);
    }

    /**
     * Add query parameters to the specified {@code url}. The parameters include a unique id, used
     * for communication between Gallery javascript code and MATLAB code, and a boolean flag
     * specifying whether or not the add-ons feature is enabled.
     *
     * @return url with added parameters
     */
    @Override
    public Url addParameters(final Url url) {
        final UrlBuilder urlBuilder = url.toUrlBuilder();

        addUniqueIdToQueryParameters(urlBuilder);
        addAddonsEnabledFlagToQueryParameters(urlBuilder);

        return (urlBuilder.toUrl());
    }

    /**
     * Prepend Url with URL of local server
     */
    public UrlBuilder<? extends Url> getLocalUrlAppendedWith(final String urlToAppend) throws
        MalformedURLException {
        String localURL = ConnectorFactory.getConnectorURL() + urlToAppend;
        final UrlBuilder urlBuilder = UrlBuilder.fromString(localURL);

        return (urlBuilder);
    }

    private void addUniqueIdToQueryParameters(final UrlBuilder urlBuilder) {
        // add unique id
        urlBuilder.addParameter(QueryStringFieldName.CHANNEL_ID.toString(), uniqueId);
    }

    /**
     * If the setting is missing or of the wrong type, the flag is left out rather than sent as
     * false.
     */
    private void addAddonsEnabledFlagToQueryParameters(final UrlBuilder urlBuilder) {
        try {
            final boolean addonsEnabledFlag = EnabledSetting.getAddonsEnabledSettingValue();
            urlBuilder.addParameter("isAddonsEnabled", Boolean.toString
                (addonsEnabledFlag));
        } catch (SettingNotFoundException | SettingTypeException e) {
            Log.logException(e);
        }

    }

    private void addVersionToQueryParameters(final UrlBuilder urlBuilder, final String version) {
        urlBuilder.addParameter(QUERY_PARAMETER_VERSION, version);
    }

    private void addIdentifierToQueryParameters(final UrlBuilder urlBuilder, final String identifier) {
        urlBuilder.addParameter(QUERY_PARAMETER_IDENTIFIER, identifier);
    }

}
