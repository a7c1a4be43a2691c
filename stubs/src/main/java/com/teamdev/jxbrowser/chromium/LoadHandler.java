/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): decides on each navigation (true cancels it) and on untrusted server
 * certificates (true cancels the load, false loads the page all the same).
 */
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler {
    boolean onLoad(LoadParams params);

    boolean onCertificateError(CertificateErrorParams params);
}
