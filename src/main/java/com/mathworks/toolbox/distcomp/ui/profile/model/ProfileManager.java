/*
 * Keeps the profiles in memory in step with the parallel settings tree. The constructor loads
 * every profile node, and each loaded property carries a listener that writes any new value back
 * to its node as text through encode, while readValue turns stored text back into values through
 * decode. Adding, cloning, importing, removing and renaming change the settings first and then the
 * map of profiles, and each outcome is announced to listeners. Export flattens each profile with
 * describe into numbered keys of a properties file, and import reverses this through addProfile,
 * which always makes new component nodes.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.ValueBackedPropertyStorage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The cluster profiles, kept in the settings tree: a profile under parallel.profiles.<name> (its
 * Alias is the name it is shown by, then its own properties), its scheduler component under
 * parallel.schedulers.<name> (Type and properties) and its project component under
 * parallel.projects.<name>. Which properties a profile and each type of scheduler component have
 * comes from the {@link PropertyInfoProvider}. A value is kept as text: numbers as MATLAB writes
 * them ("4", "Inf", "[2 Inf]"), a list of strings a line each, the empty string as '' and a blank
 * property not at all (or as an empty text over a factory value).
 * <p>
 * Listeners hear "ProfileAdded", "ProfileRemoved" and "ProfileRenamed" with the profile,
 * "UpdateValues" or "UpdateValuesErrored" with the profile after an edit, "DefaultProfileNameChanged"
 * with the new default's name, and "ProfileManagerError" with a message for the user.
 * <p>
 * Profiles are exported to a file of the settings (a properties file, ".settings") and imported
 * from one; profiles of the same name as one there already are imported under a new name.
 */
public final class ProfileManager extends PropertyChangeSupportAdaptor {

    /** Hands out the one profile manager of the session. */
    public enum Provider {
        /**
         * Creates the manager on first request; the method is synchronized so that two threads
         * cannot build two managers.
         */
        INSTANCE;

        private ProfileManager fProfileManager;

        public synchronized ProfileManager getProfileManager() {
            if (fProfileManager == null) {
                fProfileManager = new ProfileManager();
            }
            return fProfileManager;
        }
    }

    public static final String PROFILE_ADDED = "ProfileAdded";
    public static final String PROFILE_REMOVED = "ProfileRemoved";
    public static final String PROFILE_RENAMED = "ProfileRenamed";
    public static final String UPDATE_VALUES = "UpdateValues";
    public static final String UPDATE_VALUES_ERRORED = "UpdateValuesErrored";
    public static final String DEFAULT_PROFILE_NAME_CHANGED = "DefaultProfileNameChanged";
    public static final String ERROR = "ProfileManagerError";

    private static final String[] PARALLEL = {"parallel"};
    private static final String PROFILES = "profiles";
    private static final String SCHEDULERS = "schedulers";
    private static final String PROJECTS = "projects";
    private static final String ALIAS = "Alias";
    private static final String TYPE = "Type";
    private static final String EMPTY_STRING_TEXT = "''";
    private static final String COPY_SUFFIX = "Copy";
    private static final String CONFIGURATION_FILE_EXTENSION = ".mat";

    // Keys of an exported profile, after its number: "1.Name", "1.Profile.<property>",
    // "1.Scheduler.Name", "1.Scheduler.Type", "1.Scheduler.<property>", "1.Project.Name",
    // "1.Project.<property>".
    private static final String EXPORT_NAME = "Name";
    private static final String EXPORT_PROFILE = "Profile.";
    private static final String EXPORT_SCHEDULER = "Scheduler.";
    private static final String EXPORT_PROJECT = "Project.";

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private final SettingPath fParallelNode;
    private final DefaultProfileName fDefaultProfileName;
    /** The profiles, each with the name of its settings node. */
    private final Map<Profile, String> fProfiles = new IdentityHashMap<Profile, String>();
    private final PropertyInfoProvider fInfoProvider = PropertyInfoProvider.getInstance();

    private ProfileManager() {
        SettingPath parallel;
        // A SettingException while building these paths is logged and rethrown as
        // IllegalStateException, so Provider keeps no manager that failed to build.
        try {
            parallel = new SettingPath(PARALLEL);
            parallel.addNode(PROFILES);
            parallel.addNode(SCHEDULERS);
            parallel.addNode(PROJECTS);
        } catch (SettingException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to find the parallel settings.", e);
            throw new IllegalStateException(e);
        }
        fParallelNode = parallel;
        fDefaultProfileName = new SettingsDefaultProfileName();
        // Fires default-name changes again with this manager as the source, so listeners need to
        // listen only here.
        fDefaultProfileName.addPropertyChangeListener(DEFAULT_PROFILE_NAME_CHANGED, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                firePropertyChange(DEFAULT_PROFILE_NAME_CHANGED, event.getOldValue(), event.getNewValue());
            }
        });
        for (SettingPath profileNode : childPaths(PROFILES)) {
            // The last element of the child's path is the node name, which loadProfile also uses
            // as the shown name when there is no Alias.
            final String node = profileNode.get(profileNode.size() - 1);
            fProfiles.put(loadProfile(node), node);
        }
    }

    // ---------------------------------------------------------------- the profiles

    /**
     * @return the profiles, by name
     */
    public synchronized List<Profile> getProfiles() {
        final List<Profile> profiles = new ArrayList<Profile>(fProfiles.keySet());
        // Sorted without regard to case, so local and Local sort together; the list returned is a
        // new copy that the caller may change.
        Collections.sort(profiles, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return profiles;
    }

    /**
     * @return the profile of that name, or null
     */
    public synchronized Profile getProfile(String name) {
        // A linear search by shown name, not by node name, that is case-sensitive.
        for (Profile profile : fProfiles.keySet()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public String getDefaultProfileName() {
        return fDefaultProfileName.getDefaultProfileName();
    }

    /**
     * Makes the profile the default, once it is found that it can be.
     */
    public void setDefaultProfileName(String name) {
        fDefaultProfileName.setDefaultProfileName(name);
    }

    /**
     * @return the default profile, or null when there is no profile of the default's name
     */
    public Profile getDefaultProfile() {
        return getProfile(getDefaultProfileName());
    }

    /**
     * A factory profile is one that ships with the product; it cannot be deleted or renamed.
     */
    public synchronized boolean isFactoryProfile(Profile profile) {
        // A profile not in the map, such as one already removed, has no node and is never a
        // factory profile.
        final String node = fProfiles.get(profile);
        if (node == null) {
            return false;
        }
        try {
            // The test is whether the Alias setting has a value at the factory level; a failure to
            // read it counts as not factory.
            return new Setting<String>(path(PROFILES, node), String.class, ALIAS).isSet(SettingLevel.FACTORY);
        } catch (SettingException e) {
            return false;
        }
    }

    /**
     * A corrupt profile names a scheduler component that is not there or of no known type, or a
     * project component that is not there.
     */
    public boolean isProfileCorrupt(Profile profile) {
        // A profile with no project component is not corrupt on that account; only a project
        // component that is named but has no node counts.
        return profile.getSchedulerComponentObject() == null
               || (!profile.getProjectComponent().isEmpty() && !exists(PROJECTS, profile.getProjectComponent()));
    }

    // ---------------------------------------------------------------- changing the profiles

    /**
     * Makes a copy of the profile, with copies of its components, named after it.
     */
    public synchronized void cloneProfile(String name) {
        final Profile profile = getProfile(name);
        if (profile == null || !profile.getIsCopyable()) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.NoSuchProfile"), name));
            return;
        }
        // The copy is named after the original plus Copy, with a number added when taken, e.g.
        // local gives localCopy, then localCopy1, localCopy2; addProfile makes new scheduler and
        // project nodes, so the copy shares no component with the original.
        addProfile(describe(profile), uniqueProfileName(name + COPY_SUFFIX));
    }

    /**
     * Deletes the profile and the components that no other profile uses. When it was the default,
     * the factory default is the default again.
     */
    public synchronized void removeProfile(String name) {
        final Profile profile = getProfile(name);
        if (profile == null || isFactoryProfile(profile)) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.CannotDelete"), name));
            return;
        }
        // The profile leaves the map before its components are checked, so removeComponentIfUnused
        // does not count the profile being deleted as a user of them.
        final String node = fProfiles.remove(profile);
        // Read before anything is removed, since it decides whether the user-level default setting
        // is unset afterwards.
        final boolean wasDefault = name.equals(getDefaultProfileName());
        try {
            removeComponentIfUnused(SCHEDULERS, profile.getSchedulerComponent());
            removeComponentIfUnused(PROJECTS, profile.getProjectComponent());
            path(PROFILES).removeNode(node);
            if (wasDefault) {
                // Unsetting the user-level value lets the factory default take effect again.
                new Setting<String>(new SettingPath(new String[]{"parallel", "client"}), String.class, "DefaultProfile").unset(SettingLevel.USER);
            }
        } catch (SettingException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to remove the profile " + name, e);
        }
        // Listeners hear of the removal even when a settings step failed and was only logged;
        // destroy comes last, after they have been told.
        firePropertyChange(PROFILE_REMOVED, null, profile);
        profile.destroy();
    }

    /**
     * Gives the profile another name, unless the name is empty or another profile's.
     *
     * @return whether it was renamed
     */
    public synchronized boolean renameProfile(Profile profile, String newName) {
        // A null name counts as empty, and surrounding spaces are dropped, so renaming local to "
        // local " is no change and returns false without an error.
        final String trimmed = newName == null ? "" : newName.trim();
        if (trimmed.equals(profile.getName())) {
            return false;
        }
        if (trimmed.isEmpty() || getProfile(trimmed) != null || isFactoryProfile(profile)) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.CannotRename"), profile.getName(), trimmed));
            return false;
        }
        final String oldName = profile.getName();
        try {
            // Only the Alias changes; the node keeps its name, so the entry in the map stays
            // valid.
            new Setting<String>(path(PROFILES, fProfiles.get(profile)), String.class, ALIAS).set(trimmed);
        } catch (SettingException e) {
            error(e.getMessage());
            return false;
        }
        profile.setName(trimmed);
        // When the renamed profile was the default, the default name follows it so that it still
        // names a profile.
        if (oldName.equals(getDefaultProfileName())) {
            fDefaultProfileName.setDefaultProfileName(trimmed);
        }
        firePropertyChange(PROFILE_RENAMED, null, profile);
        return true;
    }

    /**
     * Stores the values of edited copies of the profile's properties, when each is a valid value of
     * its property.
     */
    void updateValues(Profile profile, Map<Property, Property> actualToEdited) {
        // Every edited value is checked before any is stored, so one invalid value leaves all the
        // profile's properties as they were, and only UpdateValuesErrored is fired.
        for (Map.Entry<Property, Property> entry : actualToEdited.entrySet()) {
            final Object value = entry.getValue().getValue();
            final PropertyInfo info = entry.getKey().getPropertyInfo();
            if (!info.getConstraint().checkConstraint(value)) {
                error(MessageFormat.format(sRes.getString("ProfileManager.Error.InvalidValue"),
                                           entry.getValue().getDisplayString(), info.getName()));
                firePropertyChange(UPDATE_VALUES_ERRORED, null, profile);
                return;
            }
        }
        for (Map.Entry<Property, Property> entry : actualToEdited.entrySet()) {
            final Property actual = entry.getKey();
            final Property edited = entry.getValue();
            // A blank copy unsets the actual property only when that property holds a value;
            // otherwise a value is set only when it differs, so unchanged properties cause no
            // write through the listener from loadProperties.
            if (edited.isDefaultValue()) {
                if (!actual.isDefaultValue()) {
                    actual.unsetValue();
                }
            } else if (!sameValue(actual.getValue(), edited.getValue())) {
                actual.setValue(edited.getValue());
            }
        }
        firePropertyChange(UPDATE_VALUES, null, profile);
    }

    private static boolean sameValue(Object a, Object b) {
        // Double[] and String[] values are compared element by element, since equals on an array
        // is identity; e.g. two separate arrays of 2 and Inf count as the same value.
        return a instanceof Object[] && b instanceof Object[] ? Arrays.equals((Object[]) a, (Object[]) b) : a.equals(b);
    }

    // ---------------------------------------------------------------- import and export

    /**
     * Adds the profiles of a settings file made by {@link #exportAllProfiles(String)} or
     * {@link #exportProfile(String, String)}.
     */
    public void importAllProfiles(String file) {
        // The extension is checked without regard to case, so Old.MAT is refused too, before the
        // file is opened.
        if (file.toLowerCase().endsWith(CONFIGURATION_FILE_EXTENSION)) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.ConfigurationFile"), file));
            return;
        }
        final Properties contents = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            contents.load(in);
        } catch (IOException | IllegalArgumentException e) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.Import"), file, e.getMessage()));
            return;
        }
        final List<Properties> described = new ArrayList<Properties>();
        // Profiles are read from 1 upward while a key of the form i.Name exists, so the numbering
        // must be unbroken: the keys of 3 are ignored when 2 has no Name. The prefix includes the
        // dot, so the prefix of 1 does not match keys of 10.
        for (int i = 1; contents.containsKey(i + "." + EXPORT_NAME); i++) {
            final Properties profile = new Properties();
            final String prefix = i + ".";
            for (String key : contents.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    profile.setProperty(key.substring(prefix.length()), contents.getProperty(key));
                }
            }
            // Every profile's scheduler type is checked before any profile is added, so a file
            // with one unknown type adds nothing.
            if (fInfoProvider.getSchedulerPropertyInfoList(profile.getProperty(EXPORT_SCHEDULER + TYPE, "")) == null) {
                error(MessageFormat.format(sRes.getString("ProfileManager.Error.Import"), file,
                        "unknown scheduler type " + profile.getProperty(EXPORT_SCHEDULER + TYPE)));
                return;
            }
            described.add(profile);
        }
        if (described.isEmpty()) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.Import"), file, "no profiles"));
            return;
        }
        // Only the adding holds the lock; reading and parsing the file happen outside it.
        synchronized (this) {
            for (Properties profile : described) {
                // An imported profile whose name is taken gets a number added, e.g. MyCluster
                // becomes MyCluster1.
                addProfile(profile, uniqueProfileName(profile.getProperty(EXPORT_NAME)));
            }
        }
    }

    public void exportProfile(String name, String file) {
        final Profile profile = getProfile(name);
        if (profile == null || !profile.getIsExportable()) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.NoSuchProfile"), name));
            return;
        }
        export(Collections.singletonList(profile), file);
    }

    public void exportAllProfiles(String file) {
        final List<Profile> exportable = new ArrayList<Profile>();
        // getProfiles orders by name, so the file numbers the profiles in name order.
        for (Profile profile : getProfiles()) {
            if (profile.getIsExportable()) {
                exportable.add(profile);
            }
        }
        export(exportable, file);
    }

    private void export(List<Profile> profiles, String file) {
        final Properties contents = new Properties();
        // Numbering starts at 1 to match the loop in importAllProfiles; e.g. the second profile's
        // scheduler type goes under 2.Scheduler.Type.
        int i = 1;
        for (Profile profile : profiles) {
            final Properties described = describe(profile);
            for (String key : described.stringPropertyNames()) {
                contents.setProperty(i + "." + key, described.getProperty(key));
            }
            i++;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Properties.store writes the comment line and a timestamp line before the keys.
            contents.store(out, "Cluster profiles");
        } catch (IOException e) {
            error(MessageFormat.format(sRes.getString("ProfileManager.Error.Export"), file, e.getMessage()));
        }
    }

    /**
     * The profile with its components, as exported: their names, the scheduler's type and the
     * values of the properties that are not blank.
     */
    private Properties describe(Profile profile) {
        final Properties described = new Properties();
        described.setProperty(EXPORT_NAME, profile.getName());
        // The profile's own values include its component properties, which addProfile overwrites
        // with the names of the new components.
        describeValues(described, EXPORT_PROFILE, profile.getProfileProperties());
        described.setProperty(EXPORT_SCHEDULER + EXPORT_NAME, profile.getSchedulerComponent());
        described.setProperty(EXPORT_SCHEDULER + TYPE, profile.getSchedulerType());
        describeValues(described, EXPORT_SCHEDULER, profile.getSchedulerComponentObject().getProperties());
        // An empty project component name means there is none, so no Project keys are written and
        // import makes no project node.
        if (!profile.getProjectComponent().isEmpty()) {
            described.setProperty(EXPORT_PROJECT + EXPORT_NAME, profile.getProjectComponent());
            describeValues(described, EXPORT_PROJECT, profile.getProjectProperties());
        }
        return described;
    }

    private static void describeValues(Properties described, String prefix, List<Property> properties) {
        for (Property property : properties) {
            // Blank properties are left out, so after import they stay blank rather than being set
            // to an empty text.
            if (!property.isDefaultValue()) {
                described.setProperty(prefix + property.getPropertyInfo().getName(), encode(property.getValue()));
            }
        }
    }

    /**
     * Adds a profile as described by {@link #describe(Profile)} under the name, with new
     * components of its own.
     */
    private void addProfile(Properties described, String name) {
        // The scheduler node is named from the described scheduler name, or from the profile name
        // when there is none; every node name is made unique, with unsafe characters replaced,
        // before anything is written.
        final String schedulerName = uniqueNodeName(SCHEDULERS, described.getProperty(EXPORT_SCHEDULER + EXPORT_NAME, name));
        final String projectName = described.containsKey(EXPORT_PROJECT + EXPORT_NAME)
                                   ? uniqueNodeName(PROJECTS, described.getProperty(EXPORT_PROJECT + EXPORT_NAME)) : "";
        final String profileNode = uniqueNodeName(PROFILES, name);
        try {
            // Components are written before the profile node, so loadProfile at the end finds them
            // through the profile's component properties.
            final SettingPath scheduler = path(SCHEDULERS).addNode(schedulerName);
            scheduler.addSetting(TYPE, described.getProperty(EXPORT_SCHEDULER + TYPE));
            storeValues(scheduler, described, EXPORT_SCHEDULER,
                        fInfoProvider.getSchedulerPropertyInfoList(described.getProperty(EXPORT_SCHEDULER + TYPE)));
            if (!projectName.isEmpty()) {
                storeValues(path(PROJECTS).addNode(projectName), described, EXPORT_PROJECT,
                            fInfoProvider.getProjectPropertyInfoList());
            }
            final SettingPath profile = path(PROFILES).addNode(profileNode);
            profile.addSetting(ALIAS, name);
            // The described component names are replaced in place by the names of the new nodes,
            // so the new profile points at its own components even when the originals exist.
            described.setProperty(EXPORT_PROFILE + Profile.SCHEDULER_COMPONENT_PROPERTY, schedulerName);
            described.setProperty(EXPORT_PROFILE + Profile.PROJECT_COMPONENT_PROPERTY,
                                  projectName.isEmpty() ? "" : projectName);
            storeValues(profile, described, EXPORT_PROFILE, fInfoProvider.getProfilePropertyInfoList());
        } catch (SettingException e) {
            // On a settings failure the profile is neither loaded nor announced; the listeners get
            // the error message instead.
            error(e.getMessage());
            return;
        }
        // The new profile is read back from the settings, so it gets the same write-back listeners
        // as one loaded at start.
        final Profile profile = loadProfile(profileNode);
        fProfiles.put(profile, profileNode);
        firePropertyChange(PROFILE_ADDED, null, profile);
    }

    private static void storeValues(SettingPath node, Properties described, String prefix, List<PropertyInfo> infos)
            throws SettingException {
        for (PropertyInfo info : infos) {
            final String text = described.getProperty(prefix + info.getName());
            // Missing and empty texts are both skipped, which leaves the property blank in the new
            // node.
            if (text != null && !text.isEmpty()) {
                node.addSetting(info.getName(), text);
            }
        }
    }

    // ---------------------------------------------------------------- loading and storing

    private Profile loadProfile(String node) {
        final SettingPath profileNode = path(PROFILES, node);
        final List<Property> profileProperties = loadProperties(profileNode, fInfoProvider.getProfilePropertyInfoList());
        // The node name is the shown name unless an Alias setting exists; a failure to read the
        // Alias is logged and the node name kept.
        String name = node;
        try {
            if (Arrays.asList(profileNode.getChildNames()).contains(ALIAS)) {
                name = new Setting<String>(profileNode, String.class, ALIAS).get();
            }
        } catch (SettingException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to read the name of the profile " + node, e);
        }
        // Built with no scheduler component and no project properties at first, since their names
        // are known only from the profile's own properties once it exists.
        final Profile profile = new Profile(name, profileProperties, null, Collections.<Property>emptyList());
        profile.setSchedulerComponent(loadSchedulerComponent(profile.getSchedulerComponent()));
        profile.setProjectProperties(loadProjectProperties(profile.getProjectComponent()));
        // A change to which component the profile names reloads that component from the settings,
        // so the profile never keeps the properties of a component it no longer names.
        profile.findProperty(Profile.SCHEDULER_COMPONENT_PROPERTY).addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                profile.setSchedulerComponent(loadSchedulerComponent(profile.getSchedulerComponent()));
            }
        });
        profile.findProperty(Profile.PROJECT_COMPONENT_PROPERTY).addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                profile.setProjectProperties(loadProjectProperties(profile.getProjectComponent()));
            }
        });
        return profile;
    }

    /**
     * @return the scheduler component of that name, or null when there is none or its type is not
     *         known
     */
    private SchedulerComponent loadSchedulerComponent(String name) {
        // Null comes back for an empty name, a missing node, a type that has no property list in
        // the provider, or a type that cannot be read; isProfileCorrupt relies on that null.
        if (name.isEmpty() || !exists(SCHEDULERS, name)) {
            return null;
        }
        final SettingPath node = path(SCHEDULERS, name);
        try {
            final String type = new Setting<String>(node, String.class, TYPE).get();
            final List<PropertyInfo> infos = fInfoProvider.getSchedulerPropertyInfoList(type);
            return infos == null ? null : new SchedulerComponent(name, type, loadProperties(node, infos));
        } catch (SettingException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to read the type of the scheduler component " + name, e);
            return null;
        }
    }

    private List<Property> loadProjectProperties(String name) {
        if (name.isEmpty() || !exists(PROJECTS, name)) {
            return Collections.<Property>emptyList();
        }
        return loadProperties(path(PROJECTS, name), fInfoProvider.getProjectPropertyInfoList());
    }

    /**
     * The node's properties, each holding its stored value (or DefaultValue) and storing every new
     * value in the node.
     */
    private List<Property> loadProperties(final SettingPath node, List<PropertyInfo> infos) {
        final List<Property> properties = new ArrayList<Property>();
        for (final PropertyInfo info : infos) {
            // Each property starts with what readValue finds and, through its listener, writes
            // every later value back to this node, which is how edits reach the settings.
            final Property property = new Property(new ValueBackedPropertyStorage(readValue(node, info)), info);
            property.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    storeValue(node, info.getName(), event.getNewValue());
                }
            });
            properties.add(property);
        }
        return properties;
    }

    private static Object readValue(SettingPath node, PropertyInfo info) {
        try {
            // A property with no setting under the node is blank; a failure to read or decode,
            // such as text that is not a number for a number property, is logged and also treated
            // as blank.
            if (!Arrays.asList(node.getChildNames()).contains(info.getName())) {
                return new DefaultValue();
            }
            return decode(new Setting<String>(node, String.class, info.getName()).get(), info.getConstraint());
        } catch (SettingException | RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to read " + node + "." + info.getName(), e);
            return new DefaultValue();
        }
    }

    private static void storeValue(SettingPath node, String name, Object value) {
        // A blank value is stored as empty text: an existing setting is overwritten with it, while
        // a missing setting is not created.
        final String text = value instanceof DefaultValue ? "" : encode(value);
        try {
            if (Arrays.asList(node.getChildNames()).contains(name)) {
                new Setting<String>(node, String.class, name).set(text);
            } else if (!text.isEmpty()) {
                node.addSetting(name, text);
            }
        } catch (SettingException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to store " + node + "." + name, e);
        }
    }

    /**
     * A value as text: "4", "Inf", "[2 Inf]", "true", a line a string, '' for the empty string.
     */
    static String encode(Object value) {
        if (value instanceof Double) {
            return numberText((Double) value);
        } else if (value instanceof Double[]) {
            // E.g. 2 and positive infinity give [2 Inf]; a space goes before every number after
            // the first, because the builder then holds more than the bracket.
            final StringBuilder text = new StringBuilder("[");
            for (Double number : (Double[]) value) {
                text.append(text.length() > 1 ? " " : "").append(numberText(number));
            }
            return text.append(']').toString();
        } else if (value instanceof String[]) {
            // A list of strings becomes one line per string, e.g. a and b give a, a newline, then
            // b; decode splits it back on newlines for CELLSTR properties.
            return String.join("\n", (String[]) value);
        } else if ("".equals(value)) {
            // The empty string is written as '' so that it differs from a blank property, which is
            // stored as empty text.
            return EMPTY_STRING_TEXT;
        }
        // Booleans and other strings use their own text, e.g. true.
        return String.valueOf(value);
    }

    private static String numberText(Double number) {
        if (number.isInfinite()) {
            return number > 0 ? "Inf" : "-Inf";
        }
        // Whole numbers lose the .0, e.g. 4.0 gives 4, while 2.5 stays 2.5.
        return number == Math.rint(number) ? Long.toString(number.longValue()) : number.toString();
    }

    /**
     * The value of a text, as the constraint's type of value; an empty text is a blank property.
     */
    static Object decode(String text, Constraint constraint) {
        // Empty text is how storeValue writes a blank, so it reads back as DefaultValue whatever
        // the constraint.
        if (text.isEmpty()) {
            return new DefaultValue();
        }
        switch (constraint.getConstraintType()) {
            case POSITIVEINTSCALAR:
            case VARENUM:
                return parseNumber(text);
            case WORKERLIMITS:
                // Brackets become spaces and the numbers may be split by spaces or commas: [2 Inf]
                // gives 2 and Inf, hence a Double[] of 2.0 and infinity, while a single number
                // such as 4 gives a Double rather than an array.
                final String[] numbers = text.replace("[", " ").replace("]", " ").trim().split("[\\s,]+");
                if (numbers.length == 1) {
                    return parseNumber(numbers[0]);
                }
                final Double[] limits = new Double[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    limits[i] = parseNumber(numbers[i]);
                }
                return limits;
            case LOGICALSCALAR:
                return Boolean.valueOf(text.trim());
            case CELLSTR:
                // Reverses the newline join in encode; empty text never reaches this point.
                return text.split("\n");
            default:
                // Only here is '' turned back into the empty string; any other text is kept as it
                // is.
                return text.equals(EMPTY_STRING_TEXT) ? "" : text;
        }
    }

    private static Double parseNumber(String text) {
        // Inf in any case is positive infinity; any other text goes to Double.valueOf, which
        // throws NumberFormatException when it is not a number.
        return text.trim().equalsIgnoreCase("Inf") ? Double.POSITIVE_INFINITY : Double.valueOf(text.trim());
    }

    // ---------------------------------------------------------------- helpers

    private void removeComponentIfUnused(String kind, String name) throws SettingException {
        // Empty names and missing nodes are skipped, and a component that any remaining profile
        // still names is kept, so a shared component outlives the deletion of one of its profiles.
        if (name.isEmpty() || !exists(kind, name)) {
            return;
        }
        for (Profile other : fProfiles.keySet()) {
            final String used = kind.equals(SCHEDULERS) ? other.getSchedulerComponent() : other.getProjectComponent();
            if (used.equals(name)) {
                return;
            }
        }
        path(kind).removeNode(name);
    }

    private String uniqueProfileName(String name) {
        String unique = name;
        // Adds 1, 2 and so on to the whole name until no profile has it, e.g. when local is taken
        // the result is local1.
        for (int i = 1; getProfile(unique) != null; i++) {
            unique = name + i;
        }
        return unique;
    }

    private String uniqueNodeName(String kind, String name) {
        // Characters other than letters, digits and underscore become underscores before
        // numbering, e.g. My Cluster becomes My_Cluster, then My_Cluster1 if that node exists.
        final String base = name.replaceAll("[^A-Za-z0-9_]", "_");
        String unique = base;
        for (int i = 1; exists(kind, unique); i++) {
            unique = base + i;
        }
        return unique;
    }

    /**
     * A linear scan that compares the last element of each child path with the name.
     */
    private boolean exists(String kind, String name) {
        for (SettingPath child : childPaths(kind)) {
            if (child.get(child.size() - 1).equals(name)) {
                return true;
            }
        }
        return false;
    }

    private List<SettingPath> childPaths(String kind) {
        try {
            return path(kind).getChildPaths();
        } catch (SettingException e) {
            // A node that cannot be read counts as having no children, so exists returns false and
            // the constructor loads nothing.
            return Collections.<SettingPath>emptyList();
        }
    }

    private SettingPath path(String... names) {
        try {
            return new SettingPath(fParallelNode, names);
        } catch (SettingException e) {
            // Failures here become IllegalStateException, unlike in childPaths, which turns them
            // into an empty list.
            throw new IllegalStateException(e);
        }
    }

    private void error(String message) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, message);
        // The old value is null, so the event fires even when the same message was sent before.
        firePropertyChange(ERROR, null, message);
    }
}
