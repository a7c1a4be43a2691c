/*
 * Holds one scheduler component: a renamable name, a fixed type and its list of properties.
 * Components sort by name, ignoring case, and destroy tears down every property before emptying
 * the list.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.Collections;
import java.util.List;

public class SchedulerComponent
    implements Destroyable,
               Comparable<SchedulerComponent>
{   
    private String fName;
    private final String fType;
    
    private final List<Property> fProperties;
    
    public SchedulerComponent(String name, String type, List<Property> properties) {
        fName = name;
        
        fType = type;
        
        // The list is stored as given, so destroy also empties the list the caller passed in.
        fProperties = properties;
    }
    
    
    public String getType() {
        return fType;
    }
    
    public String getName() {
        return fName;
    }
    
    /**
     * Sets the name of the component.
     */
    public void setName(String newValue) {
        fName = newValue;
    }
    
    public List<Property> getProperties() {
        // A read-only view over the live list, so it is empty after destroy.
        return Collections.unmodifiableList(fProperties);
    }
    
    public void destroy() {
        // destroy the properties
        for(Property p : fProperties) {
            p.destroy();
        }
        
        // clear the properties list
        fProperties.clear();
    }
    
    public int compareTo(SchedulerComponent comp) {
        // Case-insensitive, so "A" and "a" compare equal; a null name on either side throws
        // NullPointerException.
        return getName().compareToIgnoreCase(comp.getName());
    }
}
