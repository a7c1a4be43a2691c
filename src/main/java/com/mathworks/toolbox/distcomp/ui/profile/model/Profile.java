/*
 * Holds a profile's state in three parts: its own properties, an optional SchedulerComponent, and
 * the project properties. It joins them into one ordered list for lookup. The component names are
 * read from the profile's own properties by name. The setters replace a part and destroy what it
 * held, and destroy releases all three parts.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cluster profile: its name, its own properties (such as SchedulerComponent and
 * ProjectComponent, the names of the components it uses), and the properties of its scheduler
 * component and of its project component. A profile whose scheduler component cannot be found has
 * none. Profiles are made and changed by the {@link ProfileManager}; two profiles are the same
 * only if they are the same object.
 */
public final class Profile implements Destroyable {
    static final String SCHEDULER_COMPONENT_PROPERTY = "SchedulerComponent";
    static final String PROJECT_COMPONENT_PROPERTY = "ProjectComponent";

    private String fName;
    private final List<Property> fProfileProperties;
    /**
     * Null when the scheduler component cannot be found; getSchedulerType, getProperties and the
     * copy and export checks all allow for that.
     */
    private SchedulerComponent fSchedulerComponent;
    private List<Property> fProjectProperties;

    Profile(String name, List<Property> profileProperties, SchedulerComponent schedulerComponent,
            List<Property> projectProperties) {
        fName = name;
        // The lists are copied, so later changes to the caller's lists do not reach the profile.
        fProfileProperties = new ArrayList<Property>(profileProperties);
        fSchedulerComponent = schedulerComponent;
        fProjectProperties = new ArrayList<Property>(projectProperties);
    }

    public String getName() {
        return fName;
    }

    void setName(String name) {
        fName = name;
    }

    /**
     * @return the name of the profile's scheduler component, "" if none is named
     */
    public String getSchedulerComponent() {
        return componentName(SCHEDULER_COMPONENT_PROPERTY);
    }

    /**
     * @return the name of the profile's project component, "" if none is named
     */
    public String getProjectComponent() {
        return componentName(PROJECT_COMPONENT_PROPERTY);
    }

    private String componentName(String propertyName) {
        final Property property = findProperty(propertyName);
        // A missing property and a non-string value both give "".
        return property != null && property.getValue() instanceof String ? (String) property.getValue() : "";
    }

    /**
     * @return the type of the scheduler component, such as "local" or "MJS"; "" when the profile
     *         has no scheduler component
     */
    public String getSchedulerType() {
        return fSchedulerComponent == null ? "" : fSchedulerComponent.getType();
    }

    SchedulerComponent getSchedulerComponentObject() {
        return fSchedulerComponent;
    }

    void setSchedulerComponent(SchedulerComponent schedulerComponent) {
        // The replaced component is destroyed, so it must not be used afterwards; passing null
        // leaves the profile without one.
        if (fSchedulerComponent != null) {
            fSchedulerComponent.destroy();
        }
        fSchedulerComponent = schedulerComponent;
    }

    void setProjectProperties(List<Property> projectProperties) {
        // The old project properties are destroyed before the list is swapped.
        for (Property property : fProjectProperties) {
            property.destroy();
        }
        fProjectProperties = new ArrayList<Property>(projectProperties);
    }

    List<Property> getProfileProperties() {
        // Read-only views; these lists change only through the package-private setters.
        return Collections.unmodifiableList(fProfileProperties);
    }

    List<Property> getProjectProperties() {
        return Collections.unmodifiableList(fProjectProperties);
    }

    /**
     * @return the profile's properties, its own, then its scheduler component's and its project
     *         component's
     */
    public List<Property> getProperties() {
        // Builds a fresh list on every call, so callers may change it without touching the
        // profile.
        final List<Property> properties = new ArrayList<Property>(fProfileProperties);
        if (fSchedulerComponent != null) {
            properties.addAll(fSchedulerComponent.getProperties());
        }
        properties.addAll(fProjectProperties);
        return properties;
    }

    /**
     * @return the property of that name, or null
     */
    public Property findProperty(String name) {
        // The search follows the order of getProperties, so a profile property wins over a
        // component property of the same name.
        for (Property property : getProperties()) {
            if (property.getPropertyInfo().getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * A profile can be copied when its scheduler component is there to copy.
     */
    public boolean getIsCopyable() {
        return fSchedulerComponent != null;
    }

    /**
     * A profile can be exported when its scheduler component is there to export.
     */
    public boolean getIsExportable() {
        return fSchedulerComponent != null;
    }

    @Override
    public void destroy() {
        for (Property property : fProfileProperties) {
            property.destroy();
        }
        // Going through the setters destroys the component and the project properties and leaves
        // the profile with neither; getSchedulerType then gives "".
        setSchedulerComponent(null);
        setProjectProperties(Collections.<Property>emptyList());
    }

    @Override
    public String toString() {
        // The name is the string form, so the profile shows as its name wherever it is turned into
        // text.
        return fName;
    }
}
