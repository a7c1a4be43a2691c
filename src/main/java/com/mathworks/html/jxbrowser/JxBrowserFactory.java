package com.mathworks.html.jxbrowser;

import com.mathworks.html.jxbrowser.chromium.JxBrowserChromiumFactory;

/**
 * The default browser support of HtmlPanel: JxBrowser, whose engine is Chromium.
 */
public class JxBrowserFactory extends JxBrowserChromiumFactory {
}
