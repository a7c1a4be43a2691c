/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): told when the page's render process ends; the stand-in has none.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.RenderEvent;

public interface RenderListener {
    void onRenderGone(RenderEvent event);
}
