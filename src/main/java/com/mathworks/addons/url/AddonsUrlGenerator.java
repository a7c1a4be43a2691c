package com.mathworks.addons.url;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.html.Url;

/**
 * Both implementations below return null when the URL cannot be built, so callers must handle a
 * null result.
 */
public interface AddonsUrlGenerator
{

    /**
     * Add query parameters to {@code url}
     */

    Url addParameters(Url url);

    /**
     * Generates a URL to the landing page corresponding to the {@code clientType}.
     *
     * @return landing page {@code Url}
     */

    Url getLandingPageUrlFor(final AddonsClientType clientType);

    /**
     * Generates a URL to the detail page corresponding to the {@code itemId}
     *
     * @return detail page {@code Url}
     */

    Url getDetailPageUrlFor(final String itemId);

    /**
     * Generates a URL to the specified version of a detail page
     *
     * @return version detail page {@code Url}
     */

    Url getDetailPageUrlFor(final String itemId, final String version);

}
