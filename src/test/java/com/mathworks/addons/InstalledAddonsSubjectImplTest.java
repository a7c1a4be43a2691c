/*
 * Checks that the installed-add-ons subject reads add-on metadata folders from the installation
 * folder and notifies observers only when the set of installed add-ons changes. The first test
 * lets the background poller find two add-ons; the second stops the poller and feeds identifier
 * sets by hand to count notifications.
 */
package com.mathworks.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.appmanagement.InstallationFolderUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test sets the installation folder before creating the subject, since the poller reads that
 * folder.
 */
public class InstalledAddonsSubjectImplTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes only the metadata file the subject reads; the folder name is also used as the
     * add-on's name.
     */
    private static void addOn(File installationFolder, String name, String identifier) throws Exception {
        final Path metadata = installationFolder.toPath().resolve(name).resolve(".addOnMetadata/metadata.xml");
        Files.createDirectories(metadata.getParent());
        Files.write(metadata, ("<addOn><identifier>" + identifier + "</identifier><name>" + name
                + "</name><version>1.0</version></addOn>").getBytes(StandardCharsets.UTF_8));
    }

    /** The installed-addons job: the poller reads the metadata folders and tells the observers. */
    @Test
    public void thePollerTellsObserversWhatIsInstalled() throws Exception {
        final File addons = folder.newFolder("addons");
        // Names of different case check that both add-ons are reported, whatever order they come
        // in.
        addOn(addons, "Beta", "b-2");
        addOn(addons, "alpha", "a-1");
        InstallationFolderUtils.setInstallationFolder(addons.toPath());
        final List<Collection<InstalledAddon>> updates = new CopyOnWriteArrayList<>();
        // Polling starts on construction; observers added right after hear the first poll, awaited
        // up to about 5 seconds below.
        final InstalledAddonsSubject subject = new InstalledAddonsSubjectImpl();
        subject.addObserver(updates::add);
        for (int i = 0; i < 50 && updates.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The poller is stopped before asserting, so exactly one notification means repeat polls
        // of an unchanged folder reported nothing new.
        subject.shutDownPoller();
        assertEquals(1, updates.size());
        final StringBuilder names = new StringBuilder();
        for (InstalledAddon addon : updates.get(0)) {
            names.append(addon.getInstalledAddOnsMetadataToBeSentToManager().getName()).append(' ');
        }
        // Only membership is checked, not order.
        assertTrue(names.toString(), names.toString().contains("alpha") && names.toString().contains("Beta"));
    }

    @Test
    public void observersHearOnlyOfChangedIdentifiersVersionsOrDates() throws Exception {
        // An empty folder and a stopped poller leave only the calls below to produce
        // notifications.
        InstallationFolderUtils.setInstallationFolder(folder.newFolder("empty").toPath());
        final InstalledAddonsSubjectImpl subject = new InstalledAddonsSubjectImpl();
        subject.shutDownPoller();
        // Lets a poll that had already started end before the updates below.
        Thread.sleep(500);
        final List<Collection<InstalledAddon>> updates = new CopyOnWriteArrayList<>();
        subject.addObserver(updates::add);
        final Path location = folder.getRoot().toPath();

        // The first set differs from the empty starting state, so observers are told once.
        subject.updateInstalledAddonIdentifiers(Set.of(new InstalledAddonIdentifier(location, "x", "1.0", 5L)));
        assertEquals(1, updates.size());
        // Other objects with the same fields are no change.
        subject.updateInstalledAddonIdentifiers(Set.of(new InstalledAddonIdentifier(location, "x", "1.0", 5L)));
        assertEquals(1, updates.size());
        // Each later call changes one field, version then date, and each adds one notification: 1
        // becomes 2, then 3.
        subject.updateInstalledAddonIdentifiers(Set.of(new InstalledAddonIdentifier(location, "x", "1.1", 5L)));
        assertEquals(2, updates.size());
        subject.updateInstalledAddonIdentifiers(Set.of(new InstalledAddonIdentifier(location, "x", "1.1", 6L)));
        assertEquals(3, updates.size());
        // Going from one identifier to none is a change (count 4); a second empty set is not, so
        // the count stays 4.
        subject.updateInstalledAddonIdentifiers(Set.of());
        assertEquals(4, updates.size());
        subject.updateInstalledAddonIdentifiers(Set.of());
        assertEquals(4, updates.size());
    }
}
