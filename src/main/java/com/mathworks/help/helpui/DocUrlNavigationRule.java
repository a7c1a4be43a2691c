package com.mathworks.help.helpui;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * Changes a doc URL on its way to the browser (apply) and takes the change back again for what the
 * user sees (remove).
 */
public interface DocUrlNavigationRule {
    <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType urlType);

    <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType urlType);
}
