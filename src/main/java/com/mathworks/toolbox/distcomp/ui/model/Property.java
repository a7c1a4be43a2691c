package com.mathworks.toolbox.distcomp.ui.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * A property is a class that combines the information about a property like
 * the property value (cf {@link PropertyStorage}) and some metadata about the property
 * (cf {@link PropertyInfo}).
 *
 */
public final class Property extends PropertyChangeSupportAdaptor implements Comparable<Property>, Destroyable {

    /** The storage holding the value of the property */
    private final PropertyStorage fPropertyStorage;
    /** Some information about the property like the default value or its constraint */
    private final PropertyInfo fPropertyInfo;
    /** Listener that subscribes to the model */
    private PropertyChangeListener fPropertyListener;
    static final private String INF = "inf";
    
    public static final String EMPTY_MATLAB_STRING = "''";
    public static final String EMPTY_MATLAB_STRING_VALUE = "";
    
    private static final String CARRIAGE_RETURN = "\n";
	/** The associated resource bundle */
	private static final ResourceBundle sRes = ResourceBundle.getBundle(
		"com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$

    /**
     * Create a new property instance.
     * @param storage The property storage which contains the value of the property.
     * @param propertyInfo The property info that is associated to the property.
     */
    public Property(PropertyStorage storage, PropertyInfo propertyInfo) {
        fPropertyInfo = propertyInfo;
        fPropertyStorage = storage;
        // Forwards every storage event with the same name and values, so clients can listen on the
        // Property instead of its storage.
        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        };

        // The storage keeps a reference to this listener until destroy removes it.
        fPropertyStorage.addPropertyChangeListener(fPropertyListener);
    }

    /**
     * Return the current value stored in the property. Note that this would not reflect the default value if the property is left blank.
     * @return The value stored by the property or {@link DefaultValue} when it is left blank.
     */
    public Object getValue() {
        return fPropertyStorage.get();
    }

    /**
     * @return {@code true} if the current value is DefaultValue.
     */
    public boolean isDefaultValue() {
        return (fPropertyStorage.get() instanceof DefaultValue);
    }

    /**
     * Set the value to default value
     */
    public void unsetValue() {
        // Goes through storage.set, so for MATLAB-backed storage the value changes only once the
        // client updates the cache.
        fPropertyStorage.set(new DefaultValue());
    }

    /**
     * Store the given value in the property. New value can be a MATLAB value so
     * this operation may require an asynchronous callback to the MATLAB client.
     * @param newValue The new value to store. This object can be the DefaultValue
     * when the property should be left blank.
     */
    public void setValue(Object newValue) {
        // The read-only check runs only when assertions are enabled.
        assert fPropertyInfo.isConfigurable() : "This property " + fPropertyInfo.getName() + " is defined as read only.";
        Object currentValue = fPropertyStorage.get();
		fPropertyStorage.set(newValue);
		
		// If setting from one inf to another, then rather than firing an
		// event with the same value, explicitly fire an event so the GUI
		// is updated
		if (currentValue.equals(Double.POSITIVE_INFINITY)
				&& newValue.equals(Double.POSITIVE_INFINITY)) {
			// A null old value makes PropertyChangeSupport deliver the event although the value is
			// unchanged. It reaches Property listeners through fPropertyListener.
			fPropertyStorage.firePropertyChange(
					"ValueChanged", null, newValue);
		}
    }

    /**
     * Return information associated to this property. Information include default
     * value and its constraint of this property.
     * @return The PropertyInfo associated to this property.
     */
    public PropertyInfo getPropertyInfo() {
        return fPropertyInfo;
    }

    @Override
    public int compareTo(Property other) {
        // Ordering is taken entirely from PropertyInfo.
        return fPropertyInfo.compareTo(other.getPropertyInfo());
    }

    @Override
    public void destroy() {
        fPropertyStorage.removePropertyChangeListener(fPropertyListener);
        if (fPropertyStorage instanceof Destroyable) {
            ((Destroyable)fPropertyStorage).destroy();
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Property for ");
        b.append(fPropertyInfo.getName());
        b.append(" using a ");
        b.append(fPropertyStorage.getClass().getSimpleName());
        return b.toString();
    }
    
    /**
     * Convert a java value to a MATLAB valid string by wrapping an empty string
     * with a pair of single-quotes.
     * @param originalValue The original value to convert.
     * @return A MATLAB valid string. An empty string is returned under the form "''". Valid strings are returned unchanged.
     */
    private static String toMatlabString(Object originalValue) {
        // Only the empty string is rewritten. For example, "" shows as '' and "abc" stays abc.
        if (originalValue.equals(EMPTY_MATLAB_STRING_VALUE)) {
            return EMPTY_MATLAB_STRING;
        }
        return (String)originalValue;
    }
    
    /**
     * @return a human-readable representation of the property value
     */
    public String getDisplayString() {
        Object storedValue = fPropertyStorage.get();
        // A blank property shows the default string when the info has one, otherwise the "none"
        // text. The switch below is never reached for DefaultValue.
        if (storedValue instanceof DefaultValue && fPropertyInfo.hasDefaultString()) {
            return MessageFormat.format(sRes.getString("Property.DisplayString.Default"),
                                        fPropertyInfo.getDefaultString());
        } else if (storedValue instanceof DefaultValue) {
            return sRes.getString("Property.DisplayString.None");
        }
        
        String value = "";
        // The format follows the constraint type, and the casts below assume the stored value has
        // the type that constraint accepts.
        switch (fPropertyInfo.getConstraint().getConstraintType()) {
            case DATALOCATION:
                value = (String)storedValue;
                break;
            case POSITIVEINTSCALAR:
                assert storedValue instanceof Double : "Positive int scalar is stored as double. Type is " + storedValue.getClass();
                value = convertIntegerString((Double)storedValue);
                break;
            case HOSTNAME:
                value = toMatlabString(storedValue);
                break;
            case STRING:
                value = toMatlabString(storedValue);
                break;
            case NONEMPTYSTRING:
                value = (String)storedValue;
                break;
            case CELLSTR:
                // Shows one cell element per line.
                value = StringUtils.join((Object[])storedValue, CARRIAGE_RETURN);
                break;
            case LOGICALSCALAR:
                value = storedValue.toString();
                break;
            case CALLBACK:
                if (storedValue.equals("")) {
                    value = EMPTY_MATLAB_STRING;
                } else {
                    value = (String)storedValue;
                }
                break;
            case WORKERLIMITS:
                if (storedValue instanceof Double) {
                    value = convertIntegerString((Double)storedValue);
                } else if (storedValue instanceof Double[]) {
                    Double[] values = (Double[])storedValue;
                    StringBuilder b = new StringBuilder();
                    for (Double val : values) {
                        b.append(convertIntegerString(val)).append(" ");
                    }
                    b.substring(0, b.length()-1);
                    // Each number is followed by a space and the last space is dropped, so the
                    // pair 2.0 and Infinity displays as "[2 inf]".
                    value = "[" + b.substring(0, b.length()-1) + "]";
                } else {
                    assert false : "Unsupported type " + storedValue.getClass().getSimpleName();
                    value = "";
                }
                break;
            case ENUM:
                value = (String)storedValue;
                break;
            case VARENUM:
                if (storedValue instanceof Double) {
                    value = convertIntegerString((Double)storedValue);
                } else {
                    assert false : "Unsupported type " + storedValue.getClass().getSimpleName();
                    value = "";
                }
                break;
       }
       return value;
    }

    private static String convertIntegerString(Double value) {
        String displayString;
        // Infinity displays as "inf". Grouping is off, so 12000 shows as 12000.
        // setParseIntegerOnly affects only parsing, and the output depends on the default locale.
        if (value.equals(Double.POSITIVE_INFINITY)) {
            displayString = INF;
        } else {
            NumberFormat numberInstance = NumberFormat.getNumberInstance();
            numberInstance.setParseIntegerOnly(true);
            numberInstance.setGroupingUsed(false);
            displayString = numberInstance.format(value);
        }
        return displayString;
    }
}
