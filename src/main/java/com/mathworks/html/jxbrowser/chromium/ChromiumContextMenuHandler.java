/*
 * Adapts the browser's context-menu callback by passing the component and the click location from
 * the params to the panel's handler.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.ContextMenuParams;

/**
 * Shows the HTML panel's own context menu in place of the browser's.
 */
class ChromiumContextMenuHandler implements ContextMenuHandler {
    private final HtmlPanelContextMenuHandler fHandler;

    ChromiumContextMenuHandler(HtmlPanelContextMenuHandler handler) {
        fHandler = handler;
    }

    @Override
    public void showContextMenu(ContextMenuParams params) {
        // No request is filtered here; every menu request goes to fHandler.
        fHandler.showContextMenu(params.getComponent(), params.getLocation().x, params.getLocation().y);
    }
}
