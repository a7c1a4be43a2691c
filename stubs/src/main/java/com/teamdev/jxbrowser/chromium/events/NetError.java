/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): why a load failed.
 */
package com.teamdev.jxbrowser.chromium.events;

/**
 * Five reasons only in this stub, while the real enum names each Chromium network error.
 */
public enum NetError {
    FILE_NOT_FOUND,
    CONNECTION_FAILED,
    PROXY_CONNECTION_FAILED,
    UNKNOWN_URL_SCHEME,
    INSECURE_RESPONSE
}
