/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a load listener that does nothing until overridden.
 */
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter implements LoadListener {
    public void onStartLoadingFrame(StartLoadingEvent event) {
    }

    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    public void onFailLoadingFrame(FailLoadingEvent event) {
    }

    public void onDocumentLoadedInFrame(FrameLoadEvent event) {
    }

    public void onDocumentLoadedInMainFrame(LoadEvent event) {
    }
}
