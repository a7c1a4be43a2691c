/*
 * Drives the profile manager window the way a user would, from the test thread. showUI opens the
 * window and polls the event thread until it is showing. The test imports a settings file through
 * the Import button's file chooser, waits until the new profile is selected, and checks the table
 * and the property labels. It then edits one property and exports the profile through the Export
 * chooser. Every Swing read or write goes through SwingUtilities.invokeAndWait. The sleeps between
 * steps give queued events and background work time to finish before the next check.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.NamedComponents;
import com.mathworks.toolbox.distcomp.ui.desk.ProfileDesktopMenuProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileManagerUITest {
    /**
     * A fresh temporary folder for each test holds the settings files written and exported, so no
     * files outlive the run.
     */
    @Rule
    public final TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Waits up to 50 rounds of 100 ms for the window to be showing. If it never shows, the last
     * value read, possibly null, is returned and the caller's isShowing check fails.
     */
    private static ProfileManagerUI showUI() throws Exception {
        ProfileDesktopMenuProvider.showProfileManagerUI();
        final ProfileManagerUI[] ui = new ProfileManagerUI[1];
        for (int i = 0; i < 50 && (ui[0] == null || !ui[0].isShowing()); i++) {
            Thread.sleep(100);
            // The UI reference is read on the event thread, and the one-element array lets the
            // lambda hand it back to the test thread.
            SwingUtilities.invokeAndWait(() -> ui[0] = ProfileDesktopMenuProvider.getProfileManagerUI());
        }
        return ui[0];
    }

    @Test
    public void theManagerListsTheProfilesAndShowsOneImportedWithItsProperties() throws Exception {
        final ProfileManagerUI ui = showUI();
        final ProfileManager manager = ui.getProfileManager();
        assertTrue(ui.isShowing());
        // Before the import, there is exactly one table row for each profile the manager holds.
        SwingUtilities.invokeAndWait(() -> assertEquals(manager.getProfiles().size(), ui.getProfilesTablePanel().getRowCount()));

        final File file = fFolder.newFile("Shown.settings");
        try (FileWriter out = new FileWriter(file)) {
            out.write("1.Name=Shown\n1.Scheduler.Name=Shown\n1.Scheduler.Type=PBSPro\n1.Scheduler.ResourceTemplate=-l nodes=4\n");
        }
        // Import: the file's path is typed into the file chooser and Open pressed.
        choose(ui, "Import", file);
        // Polls up to about 5 seconds until the imported profile is selected. The name is matched
        // by prefix because an import may add a suffix when "Shown" is already taken.
        for (int i = 0; i < 50 && !String.valueOf(ui.getNavigationPanelSelection().getSelection()).startsWith("Shown"); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(manager.getProfiles().size(), ui.getProfilesTablePanel().getRowCount());
            assertTrue(ui.getNavigationPanelSelection().getSelection().getName().startsWith("Shown"));
            // The labels are looked up by component name in the profile view, so the test checks
            // the displayed text rather than the model.
            assertEquals("Type: PBSPro", ((JLabel) NamedComponents.named(ui.getProfileView(), "SchedulerTypeLabel")).getText());
            assertEquals("-l nodes=4", ((JLabel) NamedComponents.named(ui.getProfileView(), "ResourceTemplate")).getText());
            // Editing shows an editor of each property: Done stores what was typed.
            ui.editSelection();
            final javax.swing.JTextField submit = (javax.swing.JTextField) NamedComponents.named(ui.getProfileView(), "SubmitArguments");
            submit.setText("-q batch");
            submit.postActionEvent();
            ((javax.swing.AbstractButton) NamedComponents.named(ui.getProfileView(), "EditPanel.DoneButton")).doClick(0);
        });
        // Gives the stored edit time to reach the profile before it is read back.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("-q batch", ui.getNavigationPanelSelection().getSelection().findProperty("SubmitArguments").getValue());
            // A blank property left untouched stays blank.
            assertTrue(ui.getNavigationPanelSelection().getSelection().findProperty("RshCommand").isDefaultValue());
        });

        // Export: the file's path is typed into the file chooser and Save pressed.
        final File exported = new File(fFolder.getRoot(), "out.settings");
        // The export file is only named here, not created; the Save approval in the chooser writes
        // it.
        choose(ui, "Export", exported);
        // The export is not awaited in any other way, so the file is read only after a fixed
        // one-second pause.
        Thread.sleep(1000);
        // The export writes the '=' inside the value escaped with a backslash, while the
        // hand-written import file left it bare.
        assertTrue(new String(Files.readAllBytes(exported.toPath())).contains("ResourceTemplate=-l nodes\\=4"));
    }

    /** Presses the window's button; the file's path is typed into the file chooser that opens and it is approved. */
    private static void choose(ProfileManagerUI ui, String button, File file) throws Exception {
        // invokeLater is used here, not invokeAndWait. If the chooser is shown modally, the click
        // does not return until it closes, so waiting on it here would block the test thread.
        SwingUtilities.invokeLater(() -> button(ui, button).doClick(0));
        // Allows time for the chooser to appear before it is searched for.
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> {
            // Only a chooser that is showing in a window owned by the manager window is taken.
            final JFileChooser chooser = (JFileChooser) find(ui.getOwnedWindows(), c -> c instanceof JFileChooser && c.isShowing());
            ((JTextField) find(new Component[] {chooser}, c -> c instanceof JTextField)).setText(file.getPath());
            // The approve button is found by the text the look and feel gives it, so the same code
            // presses Open for Import and Save for Export.
            button(chooser, chooser.getUI().getApproveButtonText(chooser)).doClick(0);
        });
    }

    /**
     * Finds the first button, in depth-first order, whose text equals the given text exactly. It
     * returns null when there is none, and the caller's doClick then throws.
     */
    private static AbstractButton button(Component component, String text) {
        return (AbstractButton) find(new Component[] {component}, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    /**
     * Searches depth-first: a component that passes the test wins before its children are
     * searched. Containers are searched in the order of getComponents. It returns null on no match
     * or an empty array.
     */
    private static Component find(Component[] components, Predicate<Component> test) {
        for (Component component : components) {
            final Component found = test.test(component) ? component
                : component instanceof Container ? find(((Container) component).getComponents(), test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
