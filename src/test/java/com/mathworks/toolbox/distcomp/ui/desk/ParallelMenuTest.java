/*
 * Imports the profiles from a settings file and fills a Parallel menu from them. It checks the
 * menu's items and that the default submenu lists the profiles. Clicking the imported profile asks
 * the engine to check it, makes it the default, and clicking the last item starts the cloud
 * connection check. The default profile is put back in a finally block and waited for, so the
 * change does not leak into other tests.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.ui.EngineOutput;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParallelMenuTest {
    /**
     * Every menu component is cast to JMenuItem, so a menu holding anything else, such as a
     * separator, would throw ClassCastException here.
     */
    private static List<String> texts(JMenu menu) {
        final List<String> texts = new ArrayList<String>();
        for (Component item : menu.getMenuComponents()) {
            texts.add(((JMenuItem) item).getText());
        }
        return texts;
    }

    @Test
    public void theMenuListsTheProfilesAndChoosingOneMakesItTheDefault() throws Exception {
        final ProfileManager manager = ProfileDesktopMenuProvider.getProfileManager();
        manager.importAllProfiles(new File("src/test/resources/com/mathworks/toolbox/distcomp/ui/profile/HeadNode.settings").getPath());
        // The list is taken to hold "local" and the imported profile as its first two entries; the
        // imported name is whichever of the two is not "local".
        final String imported = manager.getProfiles().get(0).getName().equals("local") ? manager.getProfiles().get(1).getName() : manager.getProfiles().get(0).getName();
        final JMenu menu = new JMenu("Parallel");
        SwingUtilities.invokeAndWait(() -> MLDesktopParallelMenu.populate(menu));
        // The five items appear in this order. Index 0 is the default-cluster submenu and index 4
        // is the cloud connection test, both used below.
        assertEquals("[Select a Default Cluster, Discover Clusters..., Manage Cluster Profiles..., Monitor Jobs, Test Cloud Connection...]",
                     texts(menu).toString());
        final JMenu defaults = (JMenu) menu.getMenuComponent(0);
        final String defaultName = manager.getDefaultProfileName();
        // The current default carries the suffix " (default)", while the imported profile appears
        // under its plain name.
        assertTrue(texts(defaults).contains(defaultName + " (default)"));
        assertTrue(texts(defaults).contains(imported));

        try (EngineOutput engine = new EngineOutput()) {
            for (Component item : defaults.getMenuComponents()) {
                if (((JMenuItem) item).getText().equals(imported)) {
                    SwingUtilities.invokeAndWait(() -> ((JMenuItem) item).doClick(0));
                }
            }
            // Choosing a profile first sends checkCanSetAsDefault to the engine. The default
            // changes afterwards and asynchronously, hence the polling loop that follows.
            assertTrue(engine.await("checkCanSetAsDefault[" + imported + "]"));
            for (int i = 0; i < 50 && !imported.equals(manager.getDefaultProfileName()); i++) {
                Thread.sleep(100);
            }
            assertEquals(imported, manager.getDefaultProfileName());
            SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.getMenuComponent(4)).doClick(0));
            assertTrue(engine.await("parallel.internal.cloud.connectioncheck.CheckConnectivityUI[]"));
        } finally {
            // The old default is restored and waited for, for up to five seconds, even when an
            // assertion above has failed.
            manager.setDefaultProfileName(defaultName);
            for (int i = 0; i < 50 && !defaultName.equals(manager.getDefaultProfileName()); i++) {
                Thread.sleep(100);
            }
        }
    }
}
