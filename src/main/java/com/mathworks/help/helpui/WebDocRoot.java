/*
 * Models a web documentation root whose URLs may or may not contain a /releases/R20yya or R20yyb
 * folder. The constructor strips any such folder from the given root, then appends the configured
 * release, if there is one, to form the primary root, and the search page URL is built under that
 * root. Checks for membership and relativization first go through the base DocRoot against the
 * primary root, then fall back to the stripped root while rejecting paths that lead into any
 * releases folder.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

/**
 * Doc root for web doc URLs.  Adds two features:
 *
 * 1. Support for /releases/RYYad/ folder.
 * 2. A search results page (search.html) under the doc root.
 *
 */
public class WebDocRoot extends DocRoot<WebUrl>
{
    private static final String SEARCH_RESULTS_PAGE = "search.html";
    private static final String RELEASES_DIRECTORY = "releases";

    /**
     * Stripped root plus releases/<release> when a release is configured; otherwise the stripped
     * root.
     */
    private final WebUrl fPrimaryDocRoot;
    /**
     * Relativizes against the stripped root, so URLs that lack a release folder still count as
     * under the doc root.
     */
    private final ChildUrlRelativizer fNoReleaseRelativizer;
    private final WebUrl fSearchUrl;

    public WebDocRoot( final WebUrl docRoot, final WebDocUrlConfig urlConfig)
    {
        super( new WebUrlHelpPathBuilder() );

        // Example: ".../doc/releases/R2020a/" becomes ".../doc/"; with the release "R2021b"
        // configured, the primary root becomes ".../doc/releases/R2021b".
        WebUrl strippedUrl = removeReleaseDirectory( docRoot );
        final String release = urlConfig.getRelease();
        if (release != null) {
            fPrimaryDocRoot = (WebUrl) strippedUrl.toUrlBuilder().append( RELEASES_DIRECTORY, release ).toUrl();
        }
        else {
            fPrimaryDocRoot = strippedUrl;
        }
        fNoReleaseRelativizer = new ChildUrlRelativizer( strippedUrl );

        fSearchUrl = (WebUrl) fPrimaryDocRoot.toUrlBuilder().append( SEARCH_RESULTS_PAGE ).toUrl();
    }

    private static WebUrl removeReleaseDirectory( WebUrl docRoot )
    {
        final String path = docRoot.toString();
        // Matches only at the very end of the URL string, with an optional trailing slash, and
        // replaces the match with a single "/"; a release folder followed by more path or a query
        // is left in place.
        final String valid = path.replaceFirst( "/releases/[Rr]20\\d\\d[AaBb]/?$", "/" );
        if (!valid.equals( docRoot.toString() )) {
            try {
                return new WebUrl( valid );
            }
            catch (MalformedURLException e) {
                // keep the original URL
            }
        }
        // Reached when nothing was stripped, or when the stripped string is not a valid URL.
        return docRoot;
    }

    @Override
    protected WebUrl getDocRootUrl()
    {
        return fPrimaryDocRoot;
    }

    @Override
    protected WebUrl getSearchUrl()
    {
        return fSearchUrl;
    }

    @Override
    public boolean isUnderDocRoot( final Url url )
    {
        // A URL counts as under this root if it falls under the primary root, or under the
        // stripped root outside any releases folder.
        return super.isUnderDocRoot( url ) || isUnderDocRootWithoutRelease( url );
    }

    private boolean isUnderDocRootWithoutRelease( Url url )
    {
        return getRelativeUrlFromDocRootWithoutRelease( url )  != null;
    }

    @Override
    protected RelativeUrl getRelativeUrlTo( Url url )
    {
        final RelativeUrl relativeUrl = super.getRelativeUrlTo( url );
        if (relativeUrl == null) {
            return getRelativeUrlFromDocRootWithoutRelease( url );
        }
        else {
            return relativeUrl;
        }
    }

    private RelativeUrl getRelativeUrlFromDocRootWithoutRelease( Url url )
    {
        final RelativeUrl relativeUrl = fNoReleaseRelativizer.getRelativeUrlTo( url );
        // Returns null for paths such as "releases/R2019b/x.html" or "/releases/R2019b", so that a
        // page from another release is not treated as part of this root.
        return
            relativeUrl != null && relativeUrl.getRelativePath().matches( "^/?" + RELEASES_DIRECTORY + "/[Rr]20\\d\\d[AaBb](/.*|$)" )
                ? null
                : relativeUrl;
    }
}
