/*
 * Checks the URLs the add-on windows load. The manager's detail page is served from the local
 * connector with identifier and version first and the channel and enabled flag added. The
 * gallery's detail page goes through its loading page, carrying the real target as the last
 * parameter. The connector is started once for the class, since the manager URL is built from its
 * address.
 */
package com.mathworks.addons.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.ConnectorFactory;
import com.mathworks.html.Url;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The URLs the add-on windows load: the manager's local page and the gallery's loading page. */
public class ManagerUrlGeneratorTest {

    /**
     * Installs a message service builder, then waits up to 10 seconds for the connector to report
     * ready before any URL is built.
     */
    @BeforeClass
    public static void startTheConnector() throws Exception {
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        final CountDownLatch ready = new CountDownLatch(1);
        ConnectorFactory.runWhenReady(ready::countDown);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
    }

    @AfterClass
    public static void clearServices() {
        // Clears the builder after the last test so later test classes start without this service.
        MessageServiceFactory.setMessageServiceBuilder(null);
    }

    @Test
    public void managerPagesComeFromTheConnectorWithTheChannelAndEnabledFlag() {
        // Identifier and version must be the first two parameters, in that order; channelId and
        // isAddonsEnabled are looked up by name, so their position is not fixed.
        final Url url = new ManagerUrlGenerator("42").getDetailPageUrlFor("tool-1", "2.0");
        assertTrue(url.toString(), url.toString().startsWith(ConnectorFactory.getConnectorURL() + "toolbox/matlab/addons/AddonsManager.html?"));
        assertEquals("identifier=tool-1", url.getParameters().get(0).toString());
        assertEquals("version=2.0", url.getParameters().get(1).toString());
        assertEquals("42", url.getParameterValue("channelId"));
        assertEquals("true", url.getParameterValue("isAddonsEnabled"));
    }

    @Test
    public void galleryPagesLoadThroughTheLoadingPageWithTheirTargetLast() {
        // The gallery base comes from the client type, and every expected value below is built
        // from it.
        final String base = AddonsClientType.GET_ADDONS.getUrl();
        final Url url = new BrowserUrlGenerator("42").getDetailPageUrlFor("tool-1", "2.0");
        assertTrue(url.toString(), url.toString().startsWith(base + "/loading?"));
        // The target is the base plus identifier and version as path segments: "tool-1" and "2.0"
        // give base + "/tool-1/2.0".
        assertEquals(base + "/tool-1/2.0", url.getParameterValue("redirectTarget"));
        // Placed last, after every other parameter.
        assertEquals("redirectTarget", url.getParameters().get(url.getParameters().size() - 1).getKey());
        assertTrue(url.getParameterValue("connectionUrl").endsWith("GalleryMatlabCommunicator.html?channelId=42"));
        assertEquals("ml_desktop", url.getParameterValue("viewer"));
        // The licence manager refuses, so neither the entitlement nor the licence mode is sent.
        assertEquals(null, url.getParameterValue("entitlementId"));
        // A missing parameter reads as null through getParameterValue.
        assertEquals(null, url.getParameterValue("licenseMode"));
    }
}
