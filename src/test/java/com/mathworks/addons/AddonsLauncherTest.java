/*
 * Opens the Add-On Explorer through AddonsLauncher and checks that it becomes a desktop client
 * with its own view client and subscribe channel. The second test reuses the first, then closes
 * the window and checks that the launcher forgets the client. The @After step closes any showing
 * explorer window on the event thread and clears the message service builder, so each test starts
 * with no window and a fresh service.
 */
package com.mathworks.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MatlabDesktopServices;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The addons-windows job: the Add-On Explorer opens in a desktop window with its own channel. */
public class AddonsLauncherTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends WINDOW_CLOSING instead of disposing the frame, so the window's own closing handling
     * runs; invokeAndWait returns only after it has run on the event thread.
     */
    @After
    public void closeTheWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if ("Add-On Explorer".equals(frame.getTitle()) && frame.isShowing()) {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        // Cleared after the window closes so its closing handling still has the service available.
        MessageServiceFactory.setMessageServiceBuilder(null);
    }

    @Test
    public void theExplorerOpensInItsOwnWindow() throws Exception {
        // Uses a temporary installation folder and a fresh message service builder before
        // launching, as the launcher relies on both.
        InstallationFolderUtils.setInstallationFolder(folder.newFolder("addons").toPath());
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        AddonsLauncher.launchGetAddons();
        // The window appears asynchronously, so the loop polls every 100 ms for up to about 10
        // seconds before the assertions.
        for (int i = 0; i < 100 && !MatlabDesktopServices.getDesktop().hasClient("Add-On Explorer"); i++) {
            Thread.sleep(100);
        }
        // Reads the launcher's static field directly to reach the client it created.
        final AddonsViewClient client = AddonsLauncher.sAddonsBrowserClient;
        assertEquals(AddonsClientType.GET_ADDONS, client.getClientType());
        assertTrue(MatlabDesktopServices.getDesktop().hasClient("Add-On Explorer"));
        assertEquals(client.getUniqueKey(), AddonsLauncher.getChannelIdForAddonsBrowser());
        // The subscribe channel is the fixed prefix followed by the client's unique key, which is
        // also the channel id the launcher hands out.
        assertEquals("/matlab/addons/sub" + client.getUniqueKey(), client.getCommunicator().getChannelSubscribe());
        // With only the explorer open, asking for the manager's channel must throw
        // UnsupportedOperationException; reaching the fail call means it did not.
        try {
            AddonsLauncher.getChannelIdForAddonsManager();
            fail("the manager is not open");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void closingTheExplorerForgetsItsClient() throws Exception {
        // Opens the window first, then runs the cleanup step directly to close it.
        theExplorerOpensInItsOwnWindow();
        closeTheWindow();
        // The closing has already been handled inside invokeAndWait, so the static client must be
        // null at once.
        assertEquals(null, AddonsLauncher.sAddonsBrowserClient);
        assertFalse(MatlabDesktopServices.getDesktop().hasClient("Add-On Explorer"));
    }
}
