/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a cookie; the stand-in keeps none.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Holds nothing in this stub, while a cookie of the real engine carries its name, value, domain,
 * path and expiry.
 */
public class Cookie {
}
