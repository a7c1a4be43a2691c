/*
 * Stand-in for the host's HTML helpers: shows a visitor the browser behind an HTML component.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

public final class HtmlConversionUtils {
    public interface BrowserVisitor {
        void visitMJHtmlPanel(MJHtmlPanel browser);

        void visitHTMLRenderer(HTMLRenderer browser);
    }

    private HtmlConversionUtils() {
    }

    /** Visits the component when it is one of the host's browsers; other components are left alone. */
    public static void visitBrowser(HtmlComponent component, BrowserVisitor visitor) {
        if (component instanceof MJHtmlPanel) {
            visitor.visitMJHtmlPanel((MJHtmlPanel) component);
        }
    }
}
