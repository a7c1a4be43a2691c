/*
 * Stand-in for the host's desktop HTML panel: the project's HtmlPanel, whose context menu the
 * desktop may replace.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponentWrapper;
import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.HtmlPanel;

public class MJHtmlPanel extends HtmlComponentWrapper<HtmlPanel> {
    public MJHtmlPanel() {
        super(new HtmlPanel());
    }

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        getWrappedComponent().setHtmlContextMenuBuilder(builder);
    }
}
