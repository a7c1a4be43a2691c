/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a page whose server certificate is not trusted.
 */
package com.teamdev.jxbrowser.chromium;

public class CertificateErrorParams {
    private final String fUrl;

    CertificateErrorParams(String url) {
        fUrl = url;
    }

    public String getURL() {
        return fUrl;
    }
}
