/*
 * Stand-in for the host's HTML component factory: builds the project's Chromium panel or the
 * desktop HTML panel, in the order asked.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlPanel;

public final class HtmlComponentFactory {
    public enum HtmlComponentType {
        CHROMIUM,
        HTMLPANEL
    }

    private HtmlComponentFactory() {
    }

    /** The first of Chromium and the desktop panel that can be built. */
    public static HtmlComponent buildHtmlComponent() {
        try {
            return buildHtmlComponentWithoutFallback(HtmlComponentType.values());
        } catch (HtmlComponentCreationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HtmlComponent buildHtmlComponentWithoutFallback(HtmlComponentType[] types)
            throws HtmlComponentCreationException {
        RuntimeException failure = null;
        for (HtmlComponentType type : types) {
            try {
                return type == HtmlComponentType.CHROMIUM ? new HtmlPanel(HtmlPanel.BrowserType.CHROMIUM) : new MJHtmlPanel();
            } catch (RuntimeException e) {
                failure = e;
            }
        }
        throw new HtmlComponentCreationException("No HTML component of the types asked for can be built", failure);
    }
}
