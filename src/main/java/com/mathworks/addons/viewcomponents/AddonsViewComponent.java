package com.mathworks.addons.viewcomponents;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.AddonsCommunicator;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.util.Log;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * The top level component that provides an HTML view
 * and manages the URLs that can be viewed for a set of URLs
 */
public class AddonsViewComponent extends JComponent {
    private AddonsClientType clientType;
    private HtmlComponent htmlComponent;
    private Url homeUrl;

    private final AddonsCommunicator communicator;

    /**
     * Constructor
     * @param clientType: the client type
     * @param communicator: Addons communicator
     */
    public AddonsViewComponent(AddonsClientType clientType, AddonsCommunicator communicator) {
        this.clientType = clientType;
        this.communicator = communicator;
    }

    /**
     * Initialize and build the view component
     */
    public void initComponent() {
        // This also assigns the field, so it must run before the two calls below, which both act
        // on htmlComponent.
        this.htmlComponent = buildHtmlComponent();
        disableContextMenu();
        htmlComponent.disableNavigation();

        setLayout(new BorderLayout());
        // The child takes this component's current size before BorderLayout places it.
        htmlComponent.getComponent().setSize(getSize());
        add(htmlComponent.getComponent(), BorderLayout.CENTER);
    }

    /**
     * Disable context menu in the view component
     */
    private void disableContextMenu() {
        HtmlConversionUtils.visitBrowser(htmlComponent, new HtmlConversionUtils.BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel c) {
                c.setHtmlContextMenuBuilder(null);
            }
            @Override
            public void visitHTMLRenderer(HTMLRenderer c) {
                // This only fires when assertions are enabled; otherwise a renderer keeps its
                // context menu without any error.
                assert (false) : "We don't expect the HtmlComponent to be a HTMLRenderer";
            }
        });
    }

    /**
     * Builds and returns a new HTML component
     * @return: a new HTML component
     */
    public HtmlComponent buildHtmlComponent() {
        htmlComponent = HtmlComponentFactory.buildHtmlComponent();
        return htmlComponent;
    }

    /**
     * Load the latest URL in the browser view
     */
    public void loadUrl() {
        // This loads whatever URL was set last, landing or detail page, not necessarily the
        // landing page.
        htmlComponent.setCurrentLocation(homeUrl);
    }

    /**
     * Load the home page URL i.e. the browse landing page URL
     */
    public void loadHomeUrlFor(AddonsClientType clientType) {
        try {
            // The client type is stored before the URL is built, so later detail pages use it even
            // if building the landing URL throws.
            this.clientType = clientType;
            homeUrl = clientType.getUrlBuilder(communicator.getUniqueKey()).getLandingPageUrlFor(clientType);
            loadUrl();
        } catch (Exception e) {
            // Failures are logged, not rethrown; homeUrl then keeps its previous value and nothing
            // is loaded.
            Log.logException(e);
        }
    }

    /**
     * Loads the Detail page for the given addon ID
     * @param id: addon ID
     */
    public void loadDetailPageFor(String id) {
        try {
            // This uses the client type from the constructor or from the last loadHomeUrlFor call.
            homeUrl = clientType.getUrlBuilder(communicator.getUniqueKey()).getDetailPageUrlFor(id);
            loadUrl();
        } catch(Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Loads the Detail page for the given addon ID and the given versioning information
     * @param id: addon ID
     * @param version: version number
     */
    public void loadDetailPageFor(String id, String version) {
        try {
            homeUrl = clientType.getUrlBuilder(communicator.getUniqueKey()).getDetailPageUrlFor(id, version);
            loadUrl();
        } catch(Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Disposes the HTML component and unsubscribes from Addons Communicator
     */
    public void dispose() {
        // initComponent or buildHtmlComponent must have run first, since only they set
        // htmlComponent.
        htmlComponent.dispose();
        communicator.unsubscribe();
    }

    /**
     * Request focus on this component and the underlying htmlcomponent
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        requestFocusOnHtmlComponent();
    }

    /**
     * Request focus on the HTML component
     */
    private void requestFocusOnHtmlComponent() {
        htmlComponent.getComponent().requestFocusInWindow();
    }
}
