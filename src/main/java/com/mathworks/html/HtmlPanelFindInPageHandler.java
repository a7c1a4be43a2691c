/*
 * Opens find-in-page by placing a new FindPanel, bound to the HTML component and this handler, in
 * the overlay pane's top-right slot, and closes it by clearing that slot.
 */
package com.mathworks.html;

class HtmlPanelFindInPageHandler implements FindInPageHandler {
    private final HtmlPanelOverlayPanel fOverlayPanel;
    private final HtmlComponent fHtmlComponent;

    HtmlPanelFindInPageHandler(HtmlPanelOverlayPanel overlayPanel, HtmlComponent htmlComponent) {
        fOverlayPanel = overlayPanel;
        fHtmlComponent = htmlComponent;
    }

    @Override
    public void openFindInPage() {
        FindPanel findPanel = new FindPanel(fHtmlComponent, this);
        fOverlayPanel.addTopRightComponent(findPanel.getComponent());
    }

    @Override
    public void closeFindInPage() {
        fOverlayPanel.removeTopRightComponent();
    }
}
