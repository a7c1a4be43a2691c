package com.mathworks.toolbox.distcomp.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.NamedComponents;
import com.mathworks.toolbox.distcomp.ui.desk.ProfileDesktopMenuProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileManagerUITest {
    @Rule
    public final TemporaryFolder fFolder = new TemporaryFolder();

    private static ProfileManagerUI showUI() throws Exception {
        ProfileDesktopMenuProvider.showProfileManagerUI();
        final ProfileManagerUI[] ui = new ProfileManagerUI[1];
        for (int i = 0; i < 50 && (ui[0] == null || !ui[0].isShowing()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> ui[0] = ProfileDesktopMenuProvider.getProfileManagerUI());
        }
        return ui[0];
    }

    @Test
    public void theManagerListsTheProfilesAndShowsOneImportedWithItsProperties() throws Exception {
        final ProfileManagerUI ui = showUI();
        final ProfileManager manager = ui.getProfileManager();
        assertTrue(ui.isShowing());
        SwingUtilities.invokeAndWait(() -> assertEquals(manager.getProfiles().size(), ui.getProfilesTablePanel().getRowCount()));

        final File file = fFolder.newFile("Shown.settings");
        try (FileWriter out = new FileWriter(file)) {
            out.write("1.Name=Shown\n1.Scheduler.Name=Shown\n1.Scheduler.Type=PBSPro\n1.Scheduler.ResourceTemplate=-l nodes=4\n");
        }
        manager.importAllProfiles(file.getPath());
        for (int i = 0; i < 50 && !ui.getNavigationPanelSelection().getSelection().getName().startsWith("Shown"); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(manager.getProfiles().size(), ui.getProfilesTablePanel().getRowCount());
            assertTrue(ui.getNavigationPanelSelection().getSelection().getName().startsWith("Shown"));
            assertEquals("Type: PBSPro", ((JLabel) NamedComponents.named(ui.getProfileView(), "SchedulerTypeLabel")).getText());
            assertEquals("-l nodes=4", ((JLabel) NamedComponents.named(ui.getProfileView(), "ResourceTemplate")).getText());
            // Editing shows an editor of each property: Done stores what was typed.
            ui.editSelection();
            final javax.swing.JTextField submit = (javax.swing.JTextField) NamedComponents.named(ui.getProfileView(), "SubmitArguments");
            submit.setText("-q batch");
            submit.postActionEvent();
            ((javax.swing.AbstractButton) NamedComponents.named(ui.getProfileView(), "EditPanel.DoneButton")).doClick(0);
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> assertEquals("-q batch",
            ui.getNavigationPanelSelection().getSelection().findProperty("SubmitArguments").getValue()));
    }
}
