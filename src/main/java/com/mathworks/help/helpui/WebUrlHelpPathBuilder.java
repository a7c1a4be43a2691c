/*
 * Turns help locations into web URLs by appending the location's relative path parts to the doc
 * root URL.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.html.WebUrl;

import java.util.List;

/**
 * Builds the web URL of a help location under a web doc root; a location with no relative path
 * (an absolute file) has none.
 */
public class WebUrlHelpPathBuilder extends HelpPathBuilder<WebUrl> {
    @Override
    protected WebUrl createBasePath(WebUrl docRoot, HelpLocation location) {
        final List<String> parts = getRelativePathParts(location);
        // Null parts mean there is no relative path, so the location has no web URL and null goes
        // back to the caller.
        return parts == null ? null : appendPathParts(docRoot, parts);
    }

    @Override
    protected WebUrl appendPathParts(WebUrl path, List<String> pathParts) {
        return path.toUrlBuilder().append(pathParts.toArray(new String[pathParts.size()])).toUrl();
    }
}
