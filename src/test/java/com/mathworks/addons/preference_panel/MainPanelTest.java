/*
 * Builds the add-ons preference panel, finds its folder text field by component name, types a
 * folder that does not exist yet, then validates and commits. It checks that validation creates
 * the folder and that committing makes it the installation folder. Swing calls run on the event
 * thread via invokeAndWait, while the test thread polls for the asynchronous parts.
 */
package com.mathworks.addons.preference_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The addons-prefs job: the preference panel shows, checks and stores the installation folder. */
public class MainPanelTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Depth-first search returning the first component, parent before children, whose name
     * matches; null if none.
     */
    private static Component find(Component component, String name) {
        if (name.equals(component.getName())) {
            return component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final Component found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewFolderIsCreatedCheckedAndCommitted() throws Exception {
        final Path current = folder.newFolder("current").toPath();
        InstallationFolderUtils.setInstallationFolder(current);
        // Arrays of one element let the event-thread lambdas hand results back to the test thread.
        final MJPanel[] panel = new MJPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = MainPanel.createPrefsPanel());
        final JTextField field = (JTextField) find(panel[0], "Installation Folder field");
        // The field starts disabled and is enabled once the current folder is loaded, so the test
        // waits up to about 5 seconds before reading it.
        for (int i = 0; i < 50 && !field.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertEquals(current.toString(), field.getText());

        // Two levels below the temporary root, neither yet existing, so the check below shows
        // validation created the whole path.
        final File chosen = new File(folder.getRoot(), "new/addons");
        final boolean[] valid = new boolean[1];
        // Text change, validation and commit run in one event-thread task, so nothing can
        // interleave between them; commit receives the validation result.
        SwingUtilities.invokeAndWait(() -> {
            field.setText(chosen.getPath());
            valid[0] = MainPanel.validatePrefsPanel();
            MainPanel.commitPrefsChanges(valid[0]);
        });
        assertTrue(valid[0]);
        assertTrue(chosen.isDirectory());
        // The new folder is applied asynchronously, so the test polls for up to about 5 seconds
        // before the final equality check.
        for (int i = 0; i < 50 && !InstallationFolderUtils.getInstallationFolder().equals(chosen.toPath()); i++) {
            Thread.sleep(100);
        }
        assertEquals(chosen.toPath(), InstallationFolderUtils.getInstallationFolder());
    }
}
