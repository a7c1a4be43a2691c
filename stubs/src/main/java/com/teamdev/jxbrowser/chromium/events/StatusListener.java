/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): told of status text changes.
 */
package com.teamdev.jxbrowser.chromium.events;

public interface StatusListener {
    void onStatusChange(StatusEvent event);
}
