/*
 * Exercises the shared profile manager directly: importing and exporting settings files,
 * factory-profile protection, copies, renames, validated edits and value encoding. fManager is the
 * single instance from the provider, so profiles imported by one test stay for the others. Every
 * test that registers fListener removes it in a finally block. The listener turns each
 * property-change event into "name: newValue", and the tests compare that log to check which
 * events fired and in what order.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileManagerTest {
    @Rule
    public final TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * The same manager serves every test. Names and profile counts are therefore checked relative
     * to what exists, never as absolute totals.
     */
    private final ProfileManager fManager = ProfileManager.Provider.INSTANCE.getProfileManager();
    private final List<String> fEvents = new ArrayList<String>();
    /**
     * Records events as text, for example "ProfileAdded: localCopy", so a whole sequence can be
     * compared with one toString.
     */
    private final PropertyChangeListener fListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            fEvents.add(event.getPropertyName() + ": " + event.getNewValue());
        }
    };

    /**
     * Writes a one-profile settings file with the given name and scheduler type, then adds each
     * extra value with a "1." prefix. It imports the file and asserts that exactly one profile was
     * added. The new profile may be renamed when the name is taken, so the longest name starting
     * with the given name is taken, with later profiles winning ties. For example, of RoundTrip
     * and RoundTrip1, RoundTrip1 is returned.
     */
    private Profile importOne(String name, String type, String... values) throws Exception {
        final File file = fFolder.newFile(name + ".settings");
        try (FileWriter out = new FileWriter(file)) {
            out.write("1.Name=" + name + "\n1.Scheduler.Name=" + name + "\n1.Scheduler.Type=" + type + "\n");
            for (String value : values) {
                out.write("1." + value + "\n");
            }
        }
        final int before = fManager.getProfiles().size();
        fManager.importAllProfiles(file.getPath());
        assertEquals(before + 1, fManager.getProfiles().size());
        Profile newest = null;
        for (Profile profile : fManager.getProfiles()) {
            if (profile.getName().startsWith(name) && (newest == null || profile.getName().length() >= newest.getName().length())) {
                newest = profile;
            }
        }
        return newest;
    }

    @Test
    public void anExportedProfileImportsWithItsValuesUnderANewName() throws Exception {
        final Profile profile = importOne("RoundTrip", "MJS", "Scheduler.Host=head.cluster",
                                          "Profile.Description=for the round trip", "Project.Name=RoundTrip",
                                          "Project.NumWorkersRange=[2 Inf]", "Project.AttachedFiles=/a\\n/b");
        assertEquals("MJS", profile.getSchedulerType());
        assertEquals("head.cluster", profile.findProperty("Host").getValue());
        // The text "[2 Inf]" is read as a Double array, with Inf becoming positive infinity.
        assertArrayEquals(new Double[] {2.0, Double.POSITIVE_INFINITY}, (Object[]) profile.findProperty("NumWorkersRange").getValue());
        // The Java literal writes a backslash followed by n into the file, and the import splits
        // the value there into two entries.
        assertArrayEquals(new String[] {"/a", "/b"}, (Object[]) profile.findProperty("AttachedFiles").getValue());
        // A property absent from the file reads as a DefaultValue marker, not null.
        assertTrue(profile.findProperty("LicenseNumber").getValue() instanceof DefaultValue);

        final File exported = fFolder.newFile("exported.settings");
        fManager.exportProfile(profile.getName(), exported.getPath());
        fManager.importAllProfiles(exported.getPath());
        // Re-importing a profile whose name is taken yields the name with "1" appended.
        final Profile copy = fManager.getProfile(profile.getName() + "1");
        assertNotNull(copy);
        // The imported copy gets its own scheduler component instead of sharing the original's.
        assertFalse(copy.getSchedulerComponent().equals(profile.getSchedulerComponent()));
        assertEquals("for the round trip", copy.findProperty("Description").getValue());
        assertArrayEquals(new String[] {"/a", "/b"}, (Object[]) copy.findProperty("AttachedFiles").getValue());
        assertFalse(fManager.isProfileCorrupt(copy));
    }

    @Test
    public void theFactoryProfileCannotBeDeletedOrRenamedAndACopyHasComponentsOfItsOwn() throws Exception {
        final Profile local = fManager.getProfile("local");
        assertTrue(fManager.isFactoryProfile(local));
        fManager.addPropertyChangeListener(fListener);
        try {
            // Deleting a factory profile does not throw. The refusal arrives only as a
            // ProfileManagerError event, the first entry in the expected log.
            fManager.removeProfile("local");
            assertFalse(fManager.renameProfile(local, "mine"));
            assertNotNull(fManager.getProfile("local"));
            // A clone is named by appending "Copy" to the source name. It is not a factory
            // profile, so it can be renamed and removed.
            fManager.cloneProfile("local");
            final Profile copy = fManager.getProfile("localCopy");
            assertNotNull(copy);
            assertFalse(fManager.isFactoryProfile(copy));
            assertEquals("local", copy.getSchedulerType());
            assertFalse(copy.getSchedulerComponent().equals(local.getSchedulerComponent()));
            // An empty name is refused with false and an error event, just like renaming a factory
            // profile.
            assertFalse(fManager.renameProfile(copy, ""));
            assertTrue(fManager.renameProfile(copy, "myLocal"));
            assertEquals("myLocal", copy.getName());
            fManager.removeProfile("myLocal");
            assertNull(fManager.getProfile("myLocal"));
            // Only successful changes fire ProfileAdded, ProfileRenamed and ProfileRemoved. Every
            // refusal fires ProfileManagerError, and the events arrive in the order of the calls.
            assertEquals("[ProfileManagerError: The cluster profile 'local' cannot be deleted., "
                + "ProfileManagerError: The cluster profile 'local' cannot be renamed to 'mine': the name is empty or taken, or the profile ships with the product., "
                + "ProfileAdded: localCopy, "
                + "ProfileManagerError: The cluster profile 'localCopy' cannot be renamed to '': the name is empty or taken, or the profile ships with the product., "
                + "ProfileRenamed: myLocal, ProfileRemoved: myLocal]", fEvents.toString());
        } finally {
            fManager.removePropertyChangeListener(fListener);
        }
    }

    @Test
    public void anEditIsStoredOnlyWhenEveryValueIsValid() throws Exception {
        final Profile profile = importOne("Edited", "Generic", "Scheduler.NumWorkers=8");
        // The map pairs each real property with a value-backed copy. Edits are made on the copies
        // and reach the profile only through update.
        final ProfileInfo info = new ProfileInfo(fManager, profile);
        final Map<Property, Property> edits = info.createActualToValueBackedPropertyMap();
        fManager.addPropertyChangeListener(fListener);
        try {
            // The imported "8" was read as 8.0. Setting 2.5 makes the whole update fail, so the
            // first update leaves NumWorkers at 8.0.
            setEdit(edits, "NumWorkers", 2.5);
            info.update(edits);
            assertEquals(8.0, profile.findProperty("NumWorkers").getValue());
            // The second update sets two valid values, and both are stored together.
            setEdit(edits, "NumWorkers", 16.0);
            setEdit(edits, "ClusterMatlabRoot", "/opt/matlab");
            info.update(edits);
            assertEquals(16.0, profile.findProperty("NumWorkers").getValue());
            assertEquals("/opt/matlab", profile.findProperty("ClusterMatlabRoot").getValue());
            // A failed update fires an error event naming the value and then UpdateValuesErrored.
            // A successful one fires UpdateValues, each with the profile name.
            assertEquals("[ProfileManagerError: '2.5' is not a valid value of NumWorkers., UpdateValuesErrored: Edited, UpdateValues: Edited]",
                         fEvents.toString());
        } finally {
            fManager.removePropertyChangeListener(fListener);
        }
    }

    /**
     * Sets the copy of every property whose info name matches. A name with no match changes
     * nothing.
     */
    private static void setEdit(Map<Property, Property> edits, String name, Object value) {
        for (Map.Entry<Property, Property> entry : edits.entrySet()) {
            if (entry.getKey().getPropertyInfo().getName().equals(name)) {
                entry.getValue().setValue(value);
            }
        }
    }

    @Test
    public void filesThatHoldNoProfilesOfAKnownTypeAreNotImported() throws Exception {
        final int before = fManager.getProfiles().size();
        fManager.addPropertyChangeListener(fListener);
        try {
            // An empty .mat file, a profile of an unknown scheduler type and an empty settings
            // file each produce one event and add no profile.
            fManager.importAllProfiles(fFolder.newFile("old.mat").getPath());
            final File unknown = fFolder.newFile("unknown.settings");
            try (FileWriter out = new FileWriter(unknown)) {
                out.write("1.Name=X\n1.Scheduler.Type=Abacus\n");
            }
            fManager.importAllProfiles(unknown.getPath());
            fManager.importAllProfiles(fFolder.newFile("empty.settings").getPath());
        } finally {
            fManager.removePropertyChangeListener(fListener);
        }
        assertEquals(before, fManager.getProfiles().size());
        assertEquals(3, fEvents.size());
        // The event text is also the assertion message, so a failure shows what was actually sent.
        assertTrue(fEvents.get(1), fEvents.get(1).endsWith("unknown scheduler type Abacus"));
        assertTrue(fEvents.get(2), fEvents.get(2).endsWith("no profiles"));
    }

    @Test
    public void valuesAreWrittenAsMatlabWritesThemAndReadByTheirConstraint() {
        assertEquals("Inf", ProfileManager.encode(Double.POSITIVE_INFINITY));
        assertEquals("[2 Inf]", ProfileManager.encode(new Double[] {2.0, Double.POSITIVE_INFINITY}));
        // An empty string is written as two quotes, so it stays distinct from an unset value.
        assertEquals("''", ProfileManager.encode(""));
        assertEquals("2.5", ProfileManager.encode(2.5));
        assertEquals(4.0, ProfileManager.decode("4", new Constraint(Constraint.PCTConstraint.WORKERLIMITS, null)));
        assertArrayEquals(new Double[] {1.0, 8.0},
                          (Object[]) ProfileManager.decode("[1, 8]", new Constraint(Constraint.PCTConstraint.WORKERLIMITS, null)));
        assertEquals("", ProfileManager.decode("''", new Constraint(Constraint.PCTConstraint.STRING, null)));
        // Decoding an empty field gives the DefaultValue marker, while "''" decodes to an empty
        // string.
        assertTrue(ProfileManager.decode("", new Constraint(Constraint.PCTConstraint.STRING, null)) instanceof DefaultValue);
        assertEquals(Boolean.FALSE, ProfileManager.decode("false", new Constraint(Constraint.PCTConstraint.LOGICALSCALAR, null)));
    }
}
