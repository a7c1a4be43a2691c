package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * A representation of a profile property suitable for accessing over the PeerModel interface.
 *
 */
public class PeeredProperty {
    
    private final Property fProperty;
    private final PeerNode fNode;
    private final PeeredPropertyChangeListener fListener;
    
    /**
     * Node child names
     */
    private static final String NEW_VALUE   = "newValue";
    private static final String INFO        = "info";
    private static final String VALUE       = "value";
    
    private static final String NAME            = "name";
    private static final String DESCRIPTION     = "description";
    private static final String DEFAULT_VALUE   = "defaultValue";
    private static final String PRIORITY        = "priority";
    private static final String CONFIGURABLE    = "configurable";
    private static final String HIDDEN          = "hidden";
    private static final String OWNER           = "owner";
    
    private static final String CONSTRAINT      = "constraint";
    private static final String TYPE            = "type";
    private static final String INPUTS          = "inputs";
    
    /**
     * Identity marker for event originators. Events whose originator is null or this object are
     * skipped by the node listeners below; only events with some other originator reach fProperty.
     */
    private static final Object ORIGINATOR = new Object();
    
    /**
     * Constructor.
     * 
     * @param property the property to wrap
     * @param parent the parent node for the property
     * @param owner the owner of the property
     */
    public PeeredProperty(Property property, PeerNode parent, PeeredProfile.PropertyOwnerEnum owner) {
        fProperty = property;
        PropertyInfo info = property.getPropertyInfo();
        fNode = parent.addChild(info.getName());
        fNode.addChild(INFO, propertyInfoToMap(info, owner));
        Object currentValue = property.getValue();
        // A DefaultValue means nothing is set, so VALUE stays absent. The default is still exposed
        // through the defaultValue entry of the info child.
        if (currentValue instanceof DefaultValue) {
            // Do nothing (no value is set)
        } else {
            fNode.setProperty(VALUE, massagePropertyForJavaScript(currentValue));
        }
        // The listener is kept in a field so dispose can remove the same instance.
        fListener = new PeeredPropertyChangeListener();
        fProperty.addPropertyChangeListener(fListener);
        
        fNode.addEventListener("propertySet", new Observer() {
            @Override
            public void handle(Event event) {
                if (event.getOriginator() == null || event.getOriginator() == ORIGINATOR) {
                    return;
                }
                Map<String, Object> data = event.getData();
                // The incoming value is read from the "newValue" entry and converted back using
                // the property's constraint before it is set.
                fProperty.setValue(massagePropertyForJava(fProperty.getPropertyInfo().getConstraint(), data.get(NEW_VALUE)));
            }
        });
        fNode.addEventListener("propertyUnset", new Observer() {
            @Override
            public void handle(Event event) {
                if (event.getOriginator() == null || event.getOriginator() == ORIGINATOR) {
                    return;
                }
                fProperty.unsetValue();
            }
        });
    }
    
    public void dispose() {
        // Only detaches from fProperty; the peer node is left in place, and removing it is up to
        // the parent's destroy.
        fProperty.removePropertyChangeListener(fListener);
    }
    
    /**
     * A property change listener to instantiate on the property when the owning peered property
     * is instantiated. Maps the property change to a peer model property change such that the
     * JavaScript layer can hook events on it.
     */
    private final class PeeredPropertyChangeListener implements PropertyChangeListener {
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A return to the default is shown by removing VALUE, matching the constructor's
            // handling of DefaultValue.
            if (evt.getNewValue() instanceof DefaultValue) {
                fNode.unsetProperty(VALUE);
            } else {
                fNode.setProperty(VALUE, massagePropertyForJavaScript(evt.getNewValue()));
            }
        }
    }
    
    /**
     * Maps the PropertyInfo data to a map, suitable for accessing over the peer model
     * interface.
     * 
     * @param propertyInfo information object for the property
     * @param owner the property owner from an enumeration
     * @return the map of property information
     */
    private static Map<String, Object> propertyInfoToMap(PropertyInfo propertyInfo, PeeredProfile.PropertyOwnerEnum owner) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(NAME,           propertyInfo.getName());
        map.put(DESCRIPTION,    massagePropertyForJavaScript(propertyInfo.getDescription()));
        map.put(DEFAULT_VALUE,  massagePropertyForJavaScript(propertyInfo.getDefaultString()));
        map.put(PRIORITY,       propertyInfo.getPriorityIndex());
        map.put(CONSTRAINT,     getConstraintInfo(propertyInfo.getConstraint()));
        map.put(CONFIGURABLE,   propertyInfo.isConfigurable());
        map.put(HIDDEN,         propertyInfo.isHidden());
        // The enum constant itself is stored, not its name.
        map.put(OWNER,          owner);
        return map;
    }
    
    /**
     * Maps the Constraint data to a map, suitable for accessing over the peer model
     * interface.
     * 
     * @param constraint the Constraint object for the property
     * @return the map of constraint information
     */
    private static Map<String, Object> getConstraintInfo(Constraint constraint) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(TYPE,   constraint.getConstraintType());
        // The additional inputs pass through the same conversion, so a null becomes "" and
        // infinities become strings.
        map.put(INPUTS, massagePropertyForJavaScript(constraint.getAdditionalInputs()));
        return map;
    }
    
    /**
     * Replaces infinite values with the strings "inf" and "-inf" for the JavaScript layer,
     * and null with an empty string.
     * 
     * @param value the value to massage
     * @return the massaged value
     */
    private static Object massagePropertyForJavaScript(Object value) {
        // A null becomes "", so a missing description or default string reaches the JavaScript
        // layer as an empty string.
        if (value == null) {
            return "";
        } else if (value instanceof Double[]) {
            Double[] doubleArray = (Double[]) value;
            Object[] objectArray = new Object[doubleArray.length];
            for (int ii = 0; ii < doubleArray.length; ii++) {
                // Every infinity in an array becomes "inf", including negative infinity; for
                // example {1.0, +Infinity} becomes [1.0, "inf"]. Only the scalar branch produces
                // "-inf".
                if (doubleArray[ii].isInfinite()) {
                    objectArray[ii] = "inf";
                } else {
                    objectArray[ii] = doubleArray[ii];
                }
            }
            return objectArray;
        } else if (value instanceof Double) {
            Double dbl = (Double) value;
            if (dbl.isInfinite()) {
                if (dbl < 0.0) {
                    return "-inf";
                } else {
                    return "inf";
                }
            }
        }
        return value;
    }
    
    /**
     * Massages a property value into types that can be used by the existing Java
     * code. This is the reverse process of massagePropertyForJavaScript.
     * 
     * @param constraint the constraint object describing the property value type
     * @param value the value of the new property
     * @return the massaged value object
     */
    private static Object massagePropertyForJava(Constraint constraint, Object value) {
        // For WORKERLIMITS, any element that is not a Double becomes positive infinity; for
        // example [1.0, "inf"] becomes {1.0, Infinity}.
        if (constraint.getConstraintType() == Constraint.PCTConstraint.WORKERLIMITS) {
            assert value instanceof Object[] : "WORKERLIMITS constraint should be defined by an Object[].";
            Object[] objectArray = (Object[]) value;
            Double[] doubleArray = new Double[objectArray.length];
            for (int ii = 0; ii < objectArray.length; ii++) {
                if (objectArray[ii] instanceof Double) {
                    doubleArray[ii] = (Double) objectArray[ii];
                } else {
                    // This should be "inf"
                    doubleArray[ii] = Double.POSITIVE_INFINITY;
                }
            }
            return doubleArray;
        } else if (constraint.getConstraintType() == Constraint.PCTConstraint.POSITIVEINTSCALAR
                && "inf".equalsIgnoreCase(value.toString())) {
            return Double.POSITIVE_INFINITY;
        }
        return value;
    }
}
