/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): told of title changes.
 */
package com.teamdev.jxbrowser.chromium.events;

public interface TitleListener {
    void onTitleChange(TitleEvent event);
}
