/*
 * Maps each property to a Swing component, keyed by property in a LinkedHashMap so the caller's
 * order survives. Read views are always labels. Edit views pick a widget class from the property's
 * constraint type and fall back to a label when the property cannot be configured.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.widget.BooleanView;
import com.mathworks.toolbox.distcomp.ui.widget.CallbackView;
import com.mathworks.toolbox.distcomp.ui.widget.DynamicEnumView;
import com.mathworks.toolbox.distcomp.ui.widget.EnumView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.StringVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.StringView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Makes the views of properties: read-only labels of their values, or editors suited to each
 * property's constraint. A property that is not configurable is shown read-only in both.
 */
final class ViewProvider {
    /**
     * Holds only static factories, so it is never instantiated.
     */
    private ViewProvider() {
    }

    /**
     * @return each property with a label of its value, in the order given
     */
    static Map<Property, JComponent> getReadView(List<Property> properties) {
        final Map<Property, JComponent> views = new LinkedHashMap<Property, JComponent>();
        for (Property property : properties) {
            views.put(property, createLabel(property));
        }
        return views;
    }

    /**
     * @return each property with an editor of its value, in the order given
     */
    static Map<Property, JComponent> getEditView(List<Property> properties) {
        final Map<Property, JComponent> views = new LinkedHashMap<Property, JComponent>();
        for (Property property : properties) {
            views.put(property, createEditor(property));
        }
        return views;
    }

    private static JComponent createLabel(Property property) {
        final String text = property.getDisplayString();
        // Several lines (a list of strings) are shown a line each.
        final MJLabel label = new MJLabel(text.contains("\n")
                ? "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>"
                : text);
        // Each component is named after its property, so it can be found by that name in the
        // component tree.
        label.setName(property.getPropertyInfo().getName());
        return label;
    }

    private static JComponent createEditor(Property property) {
        final PropertyInfo info = property.getPropertyInfo();
        // The edit view of a property that cannot be configured is the same label as its read
        // view.
        if (!info.isConfigurable()) {
            return createLabel(property);
        }
        final String name = info.getName();
        switch (info.getConstraint().getConstraintType()) {
            case LOGICALSCALAR:
                return new BooleanView(property, name);
            case ENUM:
                return new EnumView(property, name);
            case VARENUM:
                return new DynamicEnumView(property, name);
            case POSITIVEINTSCALAR:
            // Both constraint types are edited by IntegerVectorView.
            case WORKERLIMITS:
                return new IntegerVectorView(property, name);
            case CALLBACK:
                return new CallbackView(property, name);
            case CELLSTR:
                return new StringVectorView(property, name);
            case STRING:
                return new StringView(property, true, name);
            // Any other constraint is edited as a string, with false where STRING passes true.
            default:
                return new StringView(property, false, name);
        }
    }
}
