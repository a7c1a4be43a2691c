/*
 * Builds one style guide panel holding a line per property, with the name label first and then the
 * view, in the order of the given map. It keeps the map, so commitEdit() can later reach the same
 * views and tell each editing view to store its edit.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A panel of properties, a line each: the property's name, then its view. Views that edit a
 * property are asked to store their edits on {@link #commitEdit()}.
 */
public class PropertiesPanel {
    private final Map<Property, JComponent> fPropertyViews;
    private final AbstractStyleGuidePanel fPanel;

    /**
     * @param propertyViews the properties with their views, in the order they are shown
     */
    public PropertiesPanel(Map<Property, JComponent> propertyViews) {
        // The map is copied into a LinkedHashMap, so the lines keep the caller's iteration order,
        // and later changes to the caller's map do not alter the panel or commitEdit().
        fPropertyViews = new LinkedHashMap<Property, JComponent>(propertyViews);
        fPanel = new StyleGuidePanel();
        for (Map.Entry<Property, JComponent> entry : fPropertyViews.entrySet()) {
            final Property property = entry.getKey();
            final MJLabel nameLabel = new MJLabel(property.getPropertyInfo().getName());
            // The label's tooltip is the property's description.
            nameLabel.setToolTipText(property.getPropertyInfo().getDescription());
            // For a property named X, the label's component name is "X.NameLabel".
            nameLabel.setName(property.getPropertyInfo().getName() + ".NameLabel");
            fPanel.addLine(new JComponent[][] {{nameLabel, entry.getValue()}}, 0, 1);
        }
    }

    /** The panel, a style guide panel. */
    public JComponent getComponent() {
        return fPanel;
    }

    /** Stores the edits of every view that edits its property. */
    public void commitEdit() {
        for (JComponent view : fPropertyViews.values()) {
            // Views that are not ConfigurablePropertyView only display their property and are
            // skipped.
            if (view instanceof ConfigurablePropertyView) {
                ((ConfigurablePropertyView) view).commitEdit();
            }
        }
    }
}
