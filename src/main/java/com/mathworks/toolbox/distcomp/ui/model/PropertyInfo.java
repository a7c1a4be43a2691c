/*
 * Describes one property in final fields: its name, description, value constraint, optional
 * default text, section, priority index, and whether it is configurable or hidden. Instances sort
 * by priority index alone, so any sort of a list of them orders it by that number.
 */
package com.mathworks.toolbox.distcomp.ui.model;

public final class PropertyInfo implements Comparable<PropertyInfo> {
    private final String     fName;
    private final String     fDescription;
    private final Constraint fConstraint;
    /**
     * May be null; hasDefaultString treats only null as no default.
     */
    private final String     fDefaultString;
    /**
     * The only key compareTo looks at; lower values sort first.
     */
    private final int        fPriorityIndex;
    private final String     fSection;
    private final boolean    fConfigurable;
    private final boolean    fHidden;

    /**
     * The parameters come in a different order from the fields: section is passed before
     * priorityIndex.
     */
    public PropertyInfo(final String name,
                        final String description,
                        final Constraint constraint, 
                        final String defaultString, 
                        final String section, 
                        final int priorityIndex, 
                        final boolean configurable,
                        final boolean hidden) {
        fName = name;
        fDescription = description;
        fConstraint = constraint;
        fDefaultString = defaultString;
        fPriorityIndex = priorityIndex;
        fSection = section;
        fConfigurable = configurable;
        fHidden = hidden;
    }

    public String getName() {
        return fName;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    public Constraint getConstraint() {
        return fConstraint;
    }
    
    public String getDefaultString() {
        return fDefaultString;
    }
    
    /**
     * Any non-null string counts as a default, including one with no characters.
     */
    public boolean hasDefaultString() {
        return null != fDefaultString;
    }
    
    public int getPriorityIndex() {
        return fPriorityIndex;
    }
    
    public String getSection() {
        return fSection;
    }
    
    public boolean isConfigurable() {
        return fConfigurable;
    }
    
    public boolean isHidden() {
        return fHidden;
    }
    
    @Override
    public int compareTo(PropertyInfo other) {
        int retval = 0;
        
        // Compares without subtracting, so priorities 3 and 7 give -1, 7 and 3 give 1, and equal
        // priorities give 0 whatever the names; a null other throws NullPointerException.
        if (this.fPriorityIndex > other.getPriorityIndex()) {
            retval = 1;
        }
        else if (this.fPriorityIndex < other.getPriorityIndex()) {
            retval = -1;
        }
        else {
            retval = 0;
        }

        return retval;
    }
    
    @Override
    public String toString() {
        return "PropertyInfo for " + fName;
    }
}
