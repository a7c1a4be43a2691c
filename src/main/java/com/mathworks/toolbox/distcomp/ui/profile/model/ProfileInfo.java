/*
 * Wraps one profile for the profile screens, answering the factory and corrupt questions by asking
 * the profile manager it was made with. The visible properties are grouped into sections, which
 * are ordered by an index read from a resource bundle. Editing goes through copies that hold
 * values: the screens edit the copies from createActualToValueBackedPropertyMap and hand the same
 * map back to update, which lets the manager check and store them.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.ValueBackedPropertyStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * What the profile screens show of a profile: its properties grouped in sections, whether it is a
 * factory profile or corrupt, and the editing of its values through copies of its properties.
 */
public final class ProfileInfo {
    private final ProfileManager fProfileManager;
    private final Profile fProfile;

    /**
     * Supplies the translated section titles; a section whose key is missing from it has no title.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    /**
     * Supplies the section indexes, which are numbers and are not translated; a value that is not
     * an integer makes the SectionInfo constructor throw NumberFormatException.
     */
    private static final ResourceBundle sRes_NoTranslation =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");

    public ProfileInfo(ProfileManager profileManager, Profile profile) {
        fProfileManager = profileManager;
        fProfile = profile;
    }

    public Profile getProfile() {
        return fProfile;
    }

    public String getName() {
        return fProfile.getName();
    }

    public String getSchedulerType() {
        return fProfile.getSchedulerType();
    }

    public boolean isFactoryProfile() {
        return fProfileManager.isFactoryProfile(fProfile);
    }

    public boolean isCorrupt() {
        return fProfileManager.isProfileCorrupt(fProfile);
    }

    /**
     * @return the profile's properties that are not hidden, by section, the sections in order
     */
    public Map<SectionInfo, List<Property>> getSectionMap() {
        return getSectionMap(fProfile.getProperties());
    }

    /**
     * @return the given properties that are not hidden, by section, the sections in order
     */
    public Map<SectionInfo, List<Property>> getSectionMap(List<Property> properties) {
        // One SectionInfo per section name, so every property of a section lands in the same list.
        final Map<String, SectionInfo> sections = new LinkedHashMap<String, SectionInfo>();
        // Sorted by SectionInfo.compareTo, so sections come out by index and then by name,
        // whatever order the properties came in; within a section the properties keep their input
        // order.
        final Map<SectionInfo, List<Property>> sectionMap = new TreeMap<SectionInfo, List<Property>>();
        for (Property property : properties) {
            // Hidden properties are dropped before their section is looked up, so a section whose
            // properties are all hidden does not appear at all.
            if (property.getPropertyInfo().isHidden()) {
                continue;
            }
            final String sectionName = property.getPropertyInfo().getSection();
            SectionInfo section = sections.get(sectionName);
            if (section == null) {
                section = new SectionInfo(sectionName);
                sections.put(sectionName, section);
                sectionMap.put(section, new ArrayList<Property>());
            }
            sectionMap.get(section).add(property);
        }
        return sectionMap;
    }

    /**
     * @return each configurable property that is not hidden, with a copy of it that holds its
     *         value; the copies are edited and then handed to {@link #update(Map)}
     */
    public Map<Property, Property> createActualToValueBackedPropertyMap() {
        // Linked, so the copies come out in the order of the profile's properties.
        final Map<Property, Property> map = new LinkedHashMap<Property, Property>();
        for (Property property : fProfile.getProperties()) {
            if (property.getPropertyInfo().isConfigurable() && !property.getPropertyInfo().isHidden()) {
                // The copy's storage has no listener that writes to the settings, unlike the
                // actual property, so edits to it change nothing stored until update is called.
                map.put(property, new Property(new ValueBackedPropertyStorage(property.getValue()),
                                               property.getPropertyInfo()));
            }
        }
        return map;
    }

    /**
     * Stores the values of the edited copies in the profile's properties. The profile manager's
     * listeners hear "UpdateValues" when they are stored, "UpdateValuesErrored" when one of them is
     * not a valid value.
     */
    public void update(Map<Property, Property> actualToValueBacked) {
        fProfileManager.updateValues(fProfile, actualToValueBacked);
    }

    /**
     * A section of the profile's properties: its name, the title it is shown under (none for
     * properties without a section) and its place among the sections.
     */
    public static final class SectionInfo implements Comparable<SectionInfo> {
        private final String fName;
        private final String fTitle;
        private final int fIndex;

        SectionInfo(String name) {
            fName = name;
            // For a section named General the keys are Section.General.Title and
            // Section.General.Index.
            final String titleKey = "Section." + name + ".Title";
            fTitle = sRes.containsKey(titleKey) ? sRes.getString(titleKey) : "";
            final String indexKey = "Section." + name + ".Index";
            // A section with no index gets Integer.MAX_VALUE and so sorts after every indexed one;
            // two such sections fall back to name order.
            fIndex = sRes_NoTranslation.containsKey(indexKey)
                     ? Integer.parseInt(sRes_NoTranslation.getString(indexKey)) : Integer.MAX_VALUE;
        }

        public String getName() {
            return fName;
        }

        public String getTitle() {
            return fTitle;
        }

        public int getIndex() {
            return fIndex;
        }

        @Override
        public int compareTo(SectionInfo other) {
            // Example: indexes 1 and 3 give -1 whatever the names; two sections without an index,
            // Alpha and Beta, compare by name, so Alpha comes first.
            final int byIndex = Integer.compare(fIndex, other.fIndex);
            return byIndex != 0 ? byIndex : fName.compareTo(other.fName);
        }

        @Override
        public boolean equals(Object other) {
            // Equality and hashCode use the name alone; since the index is derived from the name,
            // equal sections also compare as 0, which keeps the TreeMap and the map by name in
            // agreement.
            return other instanceof SectionInfo && ((SectionInfo) other).fName.equals(fName);
        }

        @Override
        public int hashCode() {
            return fName.hashCode();
        }

        @Override
        public String toString() {
            return fName;
        }
    }
}
