/*
 * A stateless singleton. The private constructor and getInstance give one shared instance, whose
 * only content is the fixed name that toString returns.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlComponentIdentifier;

/**
 * Identifies HTML components backed by the Chromium browser.
 */
final class JxBrowserChromiumIdentifier implements HtmlComponentIdentifier {
    private static final JxBrowserChromiumIdentifier INSTANCE = new JxBrowserChromiumIdentifier();

    private JxBrowserChromiumIdentifier() {
    }

    static JxBrowserChromiumIdentifier getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "JxBrowserChromium";
    }
}
