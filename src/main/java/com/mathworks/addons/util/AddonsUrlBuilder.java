package com.mathworks.addons.util;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.ConnectorFactory;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.net.MalformedURLException;

/**
 * Build URLs that are appropriate to clients such as Add-ons Manager and Get Add-ons.
 *
 * @see AddonsClientType
 */

public final class AddonsUrlBuilder
{

    private AddonsUrlBuilder()
    {

    }

    /**
     * Create the appropriate type of URL -- browser or local -- for the {@code clientType}
     *
     * @return an local or browser {@code Url} for the {@code clientType}
     */

    public static Url getLandingPageUrlForClientType(final AddonsClientType clientType) throws
        MalformedURLException
    {
        UrlBuilder urlBuilder;

        // Only ADDONS_MANAGER is served from the local connector; every other client type is
        // treated as a browser URL.
        if (clientType.equals(AddonsClientType.ADDONS_MANAGER))
        {
            urlBuilder = getLocalUrlAppendedWith(clientType.getUrl());
        }
        else
        {
            urlBuilder = getAddonsBrowserUrl(clientType);
        }

        return (urlBuilder.toUrl());
    }

    /**
     * Prepend Url with URL of local server
     */
    public static UrlBuilder<? extends Url> getLocalUrlAppendedWith(final String urlToAppend) throws
        MalformedURLException
    {
        // No separator is inserted; urlToAppend is appended as is.
        String localURL = ConnectorFactory.getConnectorURL() + urlToAppend;
        final UrlBuilder urlBuilder = UrlBuilder.fromString(localURL);

        return (urlBuilder);
    }

    /**
     * Browser Url using the AddonsClientType's {@code url}.
     *
     * @return a {@code UrlBuilder}
     */

    private static UrlBuilder<? extends Url> getAddonsBrowserUrl(AddonsClientType type) throws
        MalformedURLException
    {
        // The client type's URL is used as is, so it must be a complete absolute URL.
        final UrlBuilder urlBuilder = UrlBuilder.fromString(type.getUrl());

        return (urlBuilder);
    }

}
