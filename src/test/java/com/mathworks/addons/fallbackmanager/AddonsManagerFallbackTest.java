/*
 * Lists installed add-ons through the fallback manager singleton, then shows its window and checks
 * that disposing the frame makes it stop reporting itself as showing. Identifiers are the name
 * with a "-id" suffix, so every add-on is distinct.
 */
package com.mathworks.addons.fallbackmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.addons.InstalledAddon;
import com.mathworks.appmanagement.InstallationFolderUtils;

import java.awt.Frame;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The addons-fallback job: the fallback manager lists the installed add-ons in a window. */
public class AddonsManagerFallbackTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes only the metadata file of each add-on, the form the manager reads from the
     * installation folder.
     */
    private static void addOn(Path installationFolder, String name) throws Exception {
        final Path metadata = installationFolder.resolve(name).resolve(".addOnMetadata/metadata.xml");
        Files.createDirectories(metadata.getParent());
        Files.write(metadata, ("<addOn><identifier>" + name + "-id</identifier><name>" + name
                + "</name><version>1.0</version></addOn>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void showsTheAddOnsSortedByNameUntilTheWindowCloses() throws Exception {
        final Path addons = folder.newFolder("addons").toPath();
        // Created in reverse order, so the expected list proves the result is sorted and not in
        // creation order.
        addOn(addons, "zeta");
        addOn(addons, "Alpha");
        InstallationFolderUtils.setInstallationFolder(addons);
        final List<String> names = new ArrayList<>();
        for (InstalledAddon addon : AddonsManagerFallback.INSTANCE.getInstalledAddOns()) {
            names.add(addon.getInstalledAddOnsMetadataToBeSentToManager().getName());
        }
        // Upper-case "A" sorts before lower-case "z" both with and without case folding, so this
        // does not tell which comparison the sort uses.
        assertEquals(List.of("Alpha", "zeta"), names);

        // show returns before the window appears, so the loop polls every 100 ms for up to about 5
        // seconds.
        AddonsManagerFallback.INSTANCE.show();
        for (int i = 0; i < 50 && !AddonsManagerFallback.INSTANCE.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(AddonsManagerFallback.INSTANCE.isShowing());
        // The frame is found by its component name rather than its title, and disposed on the
        // event thread.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if ("Manage Add-Ons Fallback UI".equals(frame.getName())) {
                    assertEquals("Add-On Manager", frame.getTitle());
                    frame.dispose();
                }
            }
        });
        // Asserted right after invokeAndWait returns, so isShowing must be false as soon as the
        // frame is disposed.
        assertFalse(AddonsManagerFallback.INSTANCE.isShowing());
    }
}
